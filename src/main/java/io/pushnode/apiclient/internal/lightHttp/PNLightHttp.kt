/*
 * Wraps HttpsURLConnection in a small blocking client that returns an ApiRequestResult instead of
 * throwing. The get, post, put and delete overloads that take pair lists turn them into maps and
 * call the map overloads, which all lead into connect. connect builds the URL, sets headers,
 * writes a form or JSON body for POST and PUT, then reads the response through
 * getResultAsJSONObjectFromInputStream. downloadFile streams a GET response into a file, and
 * getServerCertificates opens a connection only to turn the server's certificates into a pin. Each
 * of these opens its own connection and disconnects it in a finally block, so calls share only the
 * constructor flags and the default timeouts.
 */
package io.pushnode.apiclient.internal.lightHttp

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.closeQuietly
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner
import io.pushnode.apiclient.internal.util.URIUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * printConsoleLogs controls all printLog output, including the header, body and response dumps in
 * connect. shouldTrustAllCertificates makes connect and downloadFile install the socket factory
 * from getSSLSocketFactoryTrustAllCerts and the default hostname verifier.
 */
internal class PNLightHttp(
  val printConsoleLogs: Boolean = false,
  val shouldTrustAllCertificates: Boolean = false
) {

  companion object {
    /**
     * Prefixes every line that printLog writes.
     */
    private const val TAG = "PNLightHttp"
  }

  /**
   * 60 seconds, held as 60000 ms; connect narrows it with toInt(), which is exact for this value.
   */
  private val defaultConnectTimeout: Long = TimeUnit.SECONDS.toMillis(60)
  private val defaultReadTimeout: Long = TimeUnit.SECONDS.toMillis(60)

  /**
   * Created on first access and named after the runtime class.
   */
  internal val logger: Logger by lazy {
    Logger.getLogger(javaClass.name).also {
      it.level = Level.INFO
    }
  }

  enum class Method {
    GET,
    POST,
    PUT,
    DELETE
  }

  /**
   * Reorders the arguments for the private overload, where a null connectTimeout falls back to
   * defaultConnectTimeout.
   */
  fun downloadFile(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long? = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    destinationFile: File
  ): ApiRequestResult {
    return downloadFile(
      followRedirects,
      connectTimeout,
      readTimeoutMillis,
      url,
      destinationFile
    )
  }

  /**
   * Each value goes through toString(), so a null header or parameter is sent as the text "null"
   * rather than dropped. A repeated key keeps its last value.
   */
  fun delete(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: List<Pair<String, Any?>> = emptyList(),
    parameters: List<Pair<String, Any?>> = emptyList(),
  ): ApiRequestResult {
    val headersMap: MutableMap<String, String> = mutableMapOf()
    headers.forEach {
      headersMap[it.first] = it.second.toString()
    }

    val bodyMap: MutableMap<String, String> = mutableMapOf()
    parameters.forEach {
      bodyMap[it.first] = it.second.toString()
    }

    return delete(
      url = url,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      headers = headersMap,
      parameters = bodyMap
    )
  }

  /**
   * connect adds these parameters both to the query string and as request properties.
   */
  fun delete(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: Map<String, String> = emptyMap(),
    parameters: Map<String, Any> = emptyMap()
  ): ApiRequestResult {
    return connect(
      method = Method.DELETE,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      url = url,
      headers = headers,
      body = parameters
    )
  }

  /**
   * Uses the same conversion as the pair-list delete: null values become the text "null", and a
   * repeated key keeps its last value.
   */
  fun put(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: List<Pair<String, Any?>> = emptyList(),
    parameters: List<Pair<String, Any?>> = emptyList(),
  ): ApiRequestResult {
    val headersMap: MutableMap<String, String> = mutableMapOf()
    headers.forEach {
      headersMap[it.first] = it.second.toString()
    }

    val bodyMap: MutableMap<String, String> = mutableMapOf()
    parameters.forEach {
      bodyMap[it.first] = it.second.toString()
    }

    return put(
      url = url,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      headers = headersMap,
      parameters = bodyMap
    )
  }

  fun put(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: Map<String, String> = emptyMap(),
    parameters: Map<String, Any> = emptyMap()
  ): ApiRequestResult {
    return connect(
      method = Method.PUT,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      url = url,
      headers = headers,
      body = parameters
    )
  }

  /**
   * Unlike delete and put, this drops parameters whose value is null, so they never reach the
   * body. Null header values still become the text "null".
   */
  fun post(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: List<Pair<String, Any?>> = emptyList(),
    parameters: List<Pair<String, Any?>> = emptyList(),
  ): ApiRequestResult {
    val headersMap: MutableMap<String, String> = mutableMapOf()
    headers.forEach {
      headersMap[it.first] = it.second.toString()
    }

    // Values keep their own types so that the JSON branch of connect can find arrays and numbers
    // instead of their string forms.
    val bodyMap: MutableMap<String, Any> = mutableMapOf()
    parameters.forEach {
      it.second?.let { value -> bodyMap[it.first] = value }
    }

    return post(
      url = url,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      headers = headersMap,
      parameters = bodyMap
    )
  }

  fun post(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: Map<String, String> = emptyMap(),
    parameters: Map<String, Any> = emptyMap()
  ): ApiRequestResult {
    return connect(
      method = Method.POST,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      url = url,
      headers = headers,
      body = parameters
    )
  }

  /**
   * Null parameter values are skipped, so they add nothing to the query string or the request
   * properties.
   */
  fun get(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: List<Pair<String, Any?>> = emptyList(),
    parameters: List<Pair<String, Any?>> = emptyList(),
  ): ApiRequestResult {
    val headersMap: MutableMap<String, String> = mutableMapOf()
    headers.forEach {
      headersMap[it.first] = it.second.toString()
    }

    val bodyMap: MutableMap<String, Any> = mutableMapOf()
    parameters.forEach {
      it.second?.let { value -> bodyMap[it.first] = value }
    }

    return get(
      url = url,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      headers = headersMap, parameters = bodyMap
    )
  }

  fun get(
    url: String,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    headers: Map<String, String> = emptyMap(),
    parameters: Map<String, Any> = emptyMap()
  ): ApiRequestResult {
    return connect(
      method = Method.GET,
      followRedirects = followRedirects,
      connectTimeout = connectTimeout,
      readTimeoutMillis = readTimeoutMillis,
      url = url,
      headers = headers,
      body = parameters
    )
  }

  /**
   * Returns null on any failure. That includes an http URL, where the cast throws, and a server
   * that presents no certificates, where the SecurityException is caught below.
   */
  internal fun getServerCertificates(url: String): PNSSLCertificatePin? {
    var connection: HttpsURLConnection? = null
    return try {
      val publicCertificates = mutableListOf<Certificate>()
      val httpsUrl = URL(url)
      connection = (httpsUrl.openConnection() as HttpsURLConnection)
      // serverCertificates can only be read after the handshake, which this call carries out.
      connection.connect()
      connection.serverCertificates?.forEach {
        publicCertificates.add(it)
      }
      if (publicCertificates.isEmpty()) {
        throw SecurityException("Cant get certificates for url='$url'")
      }
      PNSSLCertificatePinner.parseCertificatesToPins(
        url,
        publicCertificates.toTypedArray()
      )
    } catch (ex: Exception) {
      null
    } finally {
      connection?.disconnect()
    }
  }

  /**
   * Any HTTP status, 4xx and 5xx included, yields that code and the parsed body. Any exception,
   * from building the URL to reading the response, yields httpCode -1, success false and the
   * exception message.
   */
  private fun connect(
    method: Method,
    followRedirects: Boolean = false,
    connectTimeout: Long = defaultConnectTimeout,
    readTimeoutMillis: Long = defaultReadTimeout,
    url: String,
    headers: Map<String, String> = emptyMap(),
    body: Map<String, Any> = emptyMap()
  ): ApiRequestResult {
    // Ten random alphanumeric characters tag each log line of this call, so lines from concurrent
    // requests can be told apart.
    val requestID = RandomStringUtils.randomAlphanumeric(10)
    var connection: HttpsURLConnection? = null
    var wr: OutputStreamWriter? = null

    // printLog checks printConsoleLogs itself, so this line prints nothing when logging is off.
    printLog("[$requestID][result] / method -> ${method.name} / url -> $url")

    if (printConsoleLogs) {
      printLog("[$requestID] / getResultAsJSONObjectFromInputStream / headers ---------------")
      for ((first, second) in headers) {
        printLog("[$requestID] / headers / $first -> $second")
      }

      printLog("[$requestID] / getResultAsJSONObjectFromInputStream / body ---------------")
      for ((first, second) in body) {
        printLog("[$requestID] / body / $first -> $second")
      }
    }

    try {
      // GET and DELETE put the body into the query string; POST and PUT keep the URL as given and
      // send the body.
      val urlWithParameters = if (
        (method == Method.GET || method == Method.DELETE) && body.isNotEmpty()
      ) {
        URIUtil.appendParameters(url, body)
      } else {
        URI.create(url)
      }

      val urlInstance = urlWithParameters.toURL()

      // Both flags are worked out once from the Content-Type header and decide the body encoding
      // below.
      val headersContainContentTypeXWWWUrlEncoded =
        headersContainValue(headers, PNLightHttpHeaders.ContentType.X_WWW_FORM_URLENCODED)

      val headersContainContentTypeApplicationJson =
        headersContainValue(headers, PNLightHttpHeaders.ContentType.APPLICATION_JSON)

      if (printConsoleLogs) {
        printLog(
          "[$requestID] / " +
              "getResultAsJSONObjectFromInputStream / " +
              "headersContainContentTypeXWWWUrlEncoded -> $headersContainContentTypeXWWWUrlEncoded"
        )

        printLog(
          "[$requestID] / " +
              "getResultAsJSONObjectFromInputStream / " +
              "headersContainContentTypeApplicationJson -> $headersContainContentTypeApplicationJson"
        )
      }

      // An http URL yields a plain HttpURLConnection, so the safe cast gives null and the request
      // ends as the -1 failure result.
      connection = urlInstance.openConnection() as? HttpsURLConnection

      if (connection == null) {
        throw RuntimeException("urlConnection is null!")
      }

      connection.requestMethod = method.name
      // Only POST and PUT open an output stream; GET and DELETE send their parameters as request
      // properties and query parameters.
      connection.doOutput = (method == Method.POST || method == Method.PUT)
      connection.doInput = true
      connection.instanceFollowRedirects = followRedirects
      connection.defaultUseCaches = false
      // Applied to the whole read and to the connect phase separately.
      connection.readTimeout = readTimeoutMillis.toInt()
      connection.connectTimeout = connectTimeout.toInt()

      if (shouldTrustAllCertificates && urlInstance.toURI().scheme == "https") {
        connection.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        connection.sslSocketFactory = getSSLSocketFactoryTrustAllCerts()
      }

      // Request properties must be set before the output stream opens, because the connection is
      // established then and later changes throw.
      headers.forEach {
        connection.setRequestProperty(it.key, it.value)
      }

      // GET and DELETE also send the body entries as request properties
      if (method == Method.GET || method == Method.DELETE) {
        body.forEach {
          // addRequestProperty appends rather than replaces, so a body key that matches a header
          // name sends a second value for that header.
          connection.addRequestProperty(it.key, it.value.toString())
        }
      }

      if (method == Method.POST || method == Method.PUT) {
        // Form encoding takes precedence: if Content-Type contains both values, the body is
        // URL-encoded. If Content-Type matches neither, an empty body is sent.
        if (headersContainContentTypeXWWWUrlEncoded) {

          // Entries are joined with '&'. An empty map gives zero bytes, so a zero-length body is
          // still written.
          val postDataBytes = getXWWWUrlEncodedDataString(body).toByteArray(StandardCharsets.UTF_8)
          connection.outputStream.use {
            it.write(postDataBytes, 0, postDataBytes.size)
          }

        } else if (headersContainContentTypeApplicationJson) {
          val jsonObject = JSONObject()
          body.forEach { (key, value) ->
            if (key.equals("constraints", true)) {
              // Keys are matched ignoring case, and the value must be an Array of the named type.
              // A List or other type makes the cast throw ClassCastException, and the request ends
              // as the -1 failure result.
              val constraintsArray = JSONArray()
              (value as Array<PNNConstraint>).forEach { constraint ->
                constraintsArray.put(constraint.toJSONObject())
              }
              jsonObject.put(key, constraintsArray)
            } else if (key.equals("notifications", true)) {
              val notificationsArray = JSONArray()
              (value as Array<PNNotificationSchedule>).forEach { notification ->
                notificationsArray.put(notification.toJSONObject())
              }
              jsonObject.put(key, notificationsArray)
            } else if (key.equals("vibrationPattern", true)) {
              // org.json wraps each Long of the array as a JSON number.
              val vibrationPatternArray = JSONArray(value as Array<Long>)
              jsonObject.put(key, vibrationPatternArray)
            } else {
              // Simple parameters
              jsonObject.put(key, value)
            }
          }
          // The JSON text is sent as UTF-8, whatever the platform's default charset.
          wr = OutputStreamWriter(connection.outputStream, StandardCharsets.UTF_8)
          // The writer stays open here. The finally block flushes it again and closes it, which is
          // why it is held in the outer variable.
          wr?.write(jsonObject.toString())
          wr?.flush()
        }
      }

      // Reading the status sends the request if it has not gone yet and blocks until the status
      // line arrives or readTimeout runs out.
      val responseCode: Int = connection.responseCode
      val result = getResultAsJSONObjectFromInputStream(
        httpCode = responseCode,
        httpUrlConnection = connection
      )
      if (printConsoleLogs) {
        printLog("[$requestID] / response / responseCode -> $responseCode")
        printLog("[$requestID] / response / result -> ${result?.toString()}")
        connection.headerFields?.forEach { (key, value) ->
          printLog("[$requestID] / response / header / $key -> ${value.firstOrNull()}")
        }
      }
      // success can be true while result is null, for example a 204 with an empty body.
      return ApiRequestResult(
        httpCode = responseCode,
        success =
          isResponseCodeSuccess(responseCode),
        message = null,
        result = result
      )
    } catch (e: Exception) {

      e.printStackTrace()

      return ApiRequestResult(
        httpCode = -1,
        success = false,
        message = e.message,
        result = null
      )
    } finally {
      // A failed flush is ignored, because the outcome is already decided, and closeQuietly still
      // releases the stream.
      wr?.let {
        try {
          it.flush()
        } catch (e: Exception) {
          // Ignore
        } finally {
          it.closeQuietly()
        }
      }
      // Frees the connection whether the call returned normally or through the catch.
      connection?.disconnect()
    }
  }

  /**
   * Returns a JSONObject or null, never the raw text, even though the declared type is Any?.
   */
  private fun getResultAsJSONObjectFromInputStream(
    httpCode: Int,
    httpUrlConnection: HttpsURLConnection?
  ): Any? {

    if (httpUrlConnection == null) {
      return null
    }

    // Uses the same 200..299 rule as connect, so the stream choice matches the reported success.
    val responseCodeSuccess = isResponseCodeSuccess(httpCode)

    // Non-2xx responses are read from errorStream, which may be null; reading it then throws and
    // the result becomes null, not an exception.
    val inputStream = try {
      if (responseCodeSuccess) {
        httpUrlConnection.inputStream
      } else {
        httpUrlConnection.errorStream
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }

    // A body that is not valid JSON makes the method return null instead of the text; the status
    // code is still reported by the caller.
    return try {
      // Responses are read as gzip-compressed content when the server says they are
      val inputStreamReader = InputStreamReader(
        BufferedInputStream(inputStream).let {
          // Kotlin's nullable equals returns false for a missing Content-Encoding, so such bodies
          // are read as plain bytes.
          if (httpUrlConnection.contentEncoding.equals("gzip", true)) GZIPInputStream(it) else it
        },
        StandardCharsets.UTF_8
      )
      // Only JSON objects parse. A body such as [1,2] or an empty body throws inside JSONObject
      // and ends as null.
      getJSONObjectFromResponse(inputStreamReader)
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }

  /**
   * Accepts only https URLs: the cast on the opened connection throws for anything else, and the
   * catch turns that into a failure result.
   */
  private fun downloadFile(
    followRedirects: Boolean = false,
    connectTimeout: Long? = TimeUnit.SECONDS.toMillis(10),
    readTimeoutMillis: Long? = TimeUnit.SECONDS.toMillis(10),
    url: String,
    destinationFile: File,
  ): ApiRequestResult {
    var connection: HttpsURLConnection? = null
    return try {
      val httpsUrl = URL(url)
      connection = (httpsUrl.openConnection() as HttpsURLConnection)
      connection.requestMethod = "GET"
      // A GET sends no body; doOutput would turn it into a POST.
      connection.doOutput = false
      connection.doInput = true
      connection.instanceFollowRedirects = followRedirects
      connection.defaultUseCaches = false
      // A null timeout falls back to the 60-second defaults, not to the 10-second parameter
      // defaults.
      connection.readTimeout = (readTimeoutMillis ?: defaultReadTimeout).toInt()
      connection.connectTimeout = (connectTimeout ?: defaultConnectTimeout).toInt()
      // No scheme check is needed here because the cast above already requires an
      // HttpsURLConnection.
      if (shouldTrustAllCertificates) {
        connection.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        connection.sslSocketFactory = getSSLSocketFactoryTrustAllCerts()
      }
      // inputStream is read before responseCode, so a 4xx or 5xx status throws here and goes to
      // the catch. For a 404 the catch recovers the code, giving httpCode 404, success false and
      // the exception's message.
      FileUtils.copyInputStreamToFile(connection.inputStream, destinationFile)
      // A 200 with an empty body still fails, because the file length is 0.
      val isFileWritten = destinationFile.exists() && destinationFile.length() > 0
      val httpCode = connection.responseCode
      val isResponseCodeSuccess = isResponseCodeSuccess(httpCode) && isFileWritten
      ApiRequestResult(
        httpCode = httpCode,
        success = isResponseCodeSuccess,
        message = null,
        result = if (isResponseCodeSuccess) destinationFile else null
      )
    } catch (ex: Exception) {
      ex.printStackTrace()
      // If no response was received, reading responseCode throws again, and the code is -1.
      val code = runCatching { connection?.responseCode }.getOrNull() ?: -1
      ApiRequestResult(
        httpCode = code,
        success = false,
        message = ex.message,
        result = null
      )
    } finally {
      connection?.disconnect()
    }
  }

  /**
   * 204 gives true; 199, 304, -1 and null give false.
   */
  private fun isResponseCodeSuccess(responseCode: Int?) = (responseCode ?: -1) in 200..299

  /**
   * use closes the reader and with it the stream underneath, whether or not readText succeeds.
   */
  private fun getJSONObjectFromResponse(inputStreamReader: InputStreamReader): JSONObject {
    val content = inputStreamReader.use { it.readText() }
    return JSONObject(content)
  }

  /**
   * Finds the Content-Type header whatever its case and matches if searchValue appears anywhere in
   * its value, ignoring case. For example, a value with "; charset=utf-8" after the media type
   * still matches.
   */
  private fun headersContainValue(headers: Map<String, String>, searchValue: String): Boolean {
    if (headers.isEmpty() || searchValue.isEmpty() || searchValue.isBlank()) {
      return false
    }

    // If the map holds the key in two spellings, such as "content-type" and "Content-Type", only
    // the first one in iteration order is checked.
    val contentTypeKey = headers.keys.firstOrNull {
      it.equals("Content-Type", ignoreCase = true)
    }

    val contentTypeValue = contentTypeKey?.let { headers[contentTypeKey] }

    return contentTypeValue?.contains(searchValue, ignoreCase = true) ?: false
  }

  /**
   * Each entry is encoded by URIUtil.encode. An empty map gives an empty string.
   */
  private fun getXWWWUrlEncodedDataString(params: Map<String, Any>): String =
    params.entries.joinToString("&") { (key, value) -> URIUtil.encode(key, value) }

  /**
   * Builds an SSLContext from the trust managers of a factory initialised with a null KeyStore,
   * which makes it use the platform's default trust store. Any failure returns null, and
   * HttpsURLConnection rejects a null factory with IllegalArgumentException, which the callers'
   * catch blocks turn into failure results.
   */
  private fun getSSLSocketFactoryTrustAllCerts(): SSLSocketFactory? {
    return try {
      val trustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      trustManagerFactory.init(null as KeyStore?)
      val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
      val sslContext: SSLContext = SSLContext.getInstance("SSL")
      sslContext.init(null, trustManagers, SecureRandom())
      sslContext.socketFactory
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Writes to standard output, not to the logger field.
   */
  private fun printLog(value: String) {
    if (!printConsoleLogs) {
      return
    }
    println("[$TAG] / $value")
  }
}
