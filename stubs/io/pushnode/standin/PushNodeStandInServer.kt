// Stand-in for the PushNode API server, which cannot be had here. It answers the REST calls that
// PushNodeApiClient makes, over HTTPS on loopback, and keeps what it is sent in memory: devices,
// notification schedules with their actions and stats, segments. The account hash, applications
// and maintenance windows come from a seed file; /files/<name> serves the files of a folder.
// API answers are JSON, gzip-compressed when the request accepts gzip.
package io.pushnode.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.UUID
import java.util.zip.GZIPOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class PushNodeStandInServer(
    port: Int,
    seedFile: File,
    private val filesDir: File,
    keyStoreFile: File = File(KEY_STORE),
    private val host: String = "localhost"
) {
    /**
     * Carries the HTTP status answered for a refused request.
     */
    private class Failure(val code: Int, message: String) : Exception(message)

    private val seed = JSONObject(seedFile.readText())
    private val applications = seed.getJSONArray("applications").objects()
    private val devices = mutableListOf<JSONObject>()
    private val notifications = mutableListOf<JSONObject>()
    private val segments = mutableListOf<JSONObject>()
    private val actions = mutableListOf<JSONObject>()
    private val pins: List<String>
    private val server: HttpsServer

    init {
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStoreFile.inputStream().use { keyStore.load(it, PASSWORD) }
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, PASSWORD)
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagerFactory.keyManagers, null, null)
        // Only the chain of the first alias in the key store is served and pinned.
        val chain = keyStore.getCertificateChain(keyStore.aliases().nextElement())
        // Pins are published for this host name only; a client that reaches the server under
        // another name finds no pin for it.
        pins = PNSSLCertificatePinner.parseCertificatesToPins("https://$host", chain)!!.pins.toList()
        // Listens on loopback only; port 0 takes a free port, which port reports.
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/") { handle(it) }
    }

    val port: Int get() = server.address.port

    fun start(): PushNodeStandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    fun devices(appId: String): List<JSONObject> = devices.filter { it.getString("appId") == appId }

    @Synchronized
    fun actions(): List<JSONObject> = actions.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // Files are served before any credential check or JSON handling, and only the last path
        // segment names the file.
        if (path.startsWith("/files/")) return serveFile(exchange, File(path).name)
        val (code, body) = try {
            val parameters = if (exchange.requestMethod == "POST") JSONObject(exchange.requestBody.reader().readText())
            else query(exchange.requestURI.rawQuery)
            // The whole decoded credential, with no user:password split, is compared with the API
            // key or account hash.
            val credential = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")
                ?.let { String(Base64.getMimeDecoder().decode(it)) }
            // Routes run under the server's lock, which devices() and actions() share, so readers
            // never see a list mid-change.
            200 to synchronized(this) { route("${exchange.requestMethod} $path", parameters, credential) }
        } catch (failure: Failure) {
            failure.code to message(failure.message)
        } catch (e: Exception) {
            // Any other error, such as a malformed body or a missing field, becomes 400 with the
            // exception text.
            400 to message(e.toString())
        }
        val gzip = exchange.requestHeaders.getFirst("Accept-Encoding").orEmpty().contains("gzip")
        val bytes = ByteArrayOutputStream().also { out ->
            (if (gzip) GZIPOutputStream(out) else out).use { it.write(body.toString().toByteArray()) }
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
        // The body is buffered in full first, so its exact length goes in the headers.
        exchange.sendResponseHeaders(code, bytes.size().toLong())
        exchange.responseBody.use { bytes.writeTo(it) }
    }

    private fun route(call: String, p: JSONObject, credential: String?): JSONObject = when (call) {
        "GET /v1/certs" -> data(JSONArray().put(JSONObject().put("host", host).put("pins", JSONArray(pins))))
        "GET /v1/applications" -> account(credential) { data(page(applications.matching(p, "appId" to "appId"), p)) }
        "GET /v1/maintenance" -> account(credential) { data(seed.getJSONArray("maintenance")) }
        "POST /v1/devices" -> data(saveDevice(app(credential, p), p))
        "GET /v1/devices" -> data(page(devices.matching(p.put("appId", app(credential, p)), "appId" to "appId", "nanoId" to "nanoId"), p))
        "POST /v1/notifications" -> data(saveNotification(app(credential, p), p))
        "GET /v1/notifications" -> data(page(notifications.matching(p.put("appId", app(credential, p)), "appId" to "appId", "notificationId" to "notificationId"), p))
        "DELETE /v1/notifications" -> {
            notification(app(credential, p), p).put("state", PNNotificationScheduleState.CANCELLED.state)
            message("Notification cancelled")
        }
        "POST /v1/notificationsBatch" -> {
            val appId = app(credential, p)
            // An empty batch is refused whole; a failing item is answered with an empty id and its
            // message, and the other items are still saved.
            val items = p.getJSONArray("notifications").objects().ifEmpty { throw Failure(400, "notifications array is empty") }
            data(JSONArray(items.map { item ->
                try {
                    JSONObject().put("notificationId", saveNotification(appId, item).getString("notificationId")).put("message", "")
                } catch (failure: Failure) {
                    JSONObject().put("notificationId", "").put("message", failure.message)
                }
            }))
        }
        "POST /v1/notifications/actions" -> recordAction(app(credential, p), p)
        "POST /v1/segments" -> {
            val appId = app(credential, p)
            if (p.optString("name").isEmpty()) throw Failure(400, "name is required")
            // Without a segmentId, or with an unknown one, a new segment with a fresh id is
            // created rather than failing.
            val segment = segments.matching(p, "appId" to "appId", "segmentId" to "nanoId").takeIf { p.has("segmentId") }?.firstOrNull()
                ?: JSONObject().put("nanoId", newId()).put("createdAt", System.currentTimeMillis()).also { segments.add(it) }
            // appId is put after the copy, so the stored value is always the checked one.
            data(copy(p, segment, "segmentId" to "nanoId").put("appId", appId))
        }
        "GET /v1/segments" -> data(page(segments.matching(p.put("appId", app(credential, p)), "appId" to "appId", "segmentId" to "nanoId"), p))
        "DELETE /v1/segments" -> {
            val segment = segments.matching(p.put("appId", app(credential, p)), "appId" to "appId", "segmentId" to "nanoId").firstOrNull()
                ?: throw Failure(404, "No segment ${p.optString("segmentId")}")
            segments.remove(segment)
            message("Segment removed")
        }
        else -> throw Failure(404, "No endpoint for $call")
    }

    private fun account(credential: String?, answer: () -> JSONObject): JSONObject {
        // Compared with the seed's account hash; API keys are not accepted here.
        if (credential != seed.getString("accountAuthenticationHash")) throw Failure(401, "Invalid account authentication hash")
        return answer()
    }

    /** Checks the app's API key and answers the app's id. */
    private fun app(credential: String?, p: JSONObject): String {
        val appId = p.optString("appId")
        // An unknown application gives 404 before any key is checked.
        val application = applications.firstOrNull { it.getString("appId") == appId } ?: throw Failure(404, "No application $appId")
        if (credential != application.getString("apiKey")) throw Failure(401, "Invalid API key for application $appId")
        return appId
    }

    private fun saveDevice(appId: String, p: JSONObject): String {
        // As with segments, an unknown nanoId creates a new device; registered is set only when a
        // device is created.
        val device = devices.matching(p, "appId" to "appId", "nanoId" to "nanoId").takeIf { p.has("nanoId") }?.firstOrNull()
            ?: JSONObject().put("nanoId", newId()).put("createdAt", System.currentTimeMillis()).put("registered", true).also { devices.add(it) }
        copy(p, device, "unregisteredAt" to "unRegisteredAt").put("appId", appId)
        return device.getString("nanoId")
    }

    private fun saveNotification(appId: String, p: JSONObject): JSONObject {
        // Checked before lookup, so an update must repeat title and content.
        if (p.optString("title").isEmpty() || p.optString("content").isEmpty()) throw Failure(400, "title and content are required")
        val now = System.currentTimeMillis()
        val schedule = notifications.matching(p.put("appId", appId), "appId" to "appId", "notificationId" to "notificationId")
            .takeIf { p.has("notificationId") }?.firstOrNull()
            ?: JSONObject().put("notificationId", newId()).put("createdAt", now).put("sendAfter", now)
                .put("state", PNNotificationScheduleState.QUEUED.state)
                .put("stats", JSONObject().put("sentCount", 0).put("notSentCount", 0).put("deliveredCount", 0).put("clickedCount", 0).put("dismissedCount", 0))
                .also { notifications.add(it) }
        // The client's parameter names are stored under the field names that listing returns.
        copy(p, schedule, "ledLightColor" to "lightColor", "priority" to "androidNotificationPriority")
        // A batch item names its visibility and priority; a single call gives their codes.
        val visibility = schedule.opt("androidLockscreenVisibility")
        if (visibility is String) schedule.put("androidLockscreenVisibility", PNAndroidLockScreenVisibility.valueOf(visibility).code)
        val priority = schedule.opt("androidNotificationPriority")
        if (priority is String) schedule.put("androidNotificationPriority", PNAndroidNotificationPriority.valueOf(priority).priority)
        return schedule.put("updatedAt", now)
    }

    private fun notification(appId: String, p: JSONObject): JSONObject =
        notifications.firstOrNull { it.getString("appId") == appId && it.getString("notificationId") == p.optString("notificationId") }
            ?: throw Failure(404, "No notification ${p.optString("notificationId")}")

    private fun recordAction(appId: String, p: JSONObject): JSONObject {
        val stats = notification(appId, p).getJSONObject("stats")
        // The device must belong to the same application as the notification.
        if (devices.none { it.getString("appId") == appId && it.getString("nanoId") == p.optString("nanoId") }) {
            throw Failure(404, "No device ${p.optString("nanoId")}")
        }
        // A missing type is read as -1; the UNDEFINED branch answers 400.
        val counter = when (PNNotificationDeviceActionType.getFromValue(p.optInt("type", -1))) {
            PNNotificationDeviceActionType.DELIVERY -> "deliveredCount"
            PNNotificationDeviceActionType.CLICK -> "clickedCount"
            PNNotificationDeviceActionType.DISMISS -> "dismissedCount"
            PNNotificationDeviceActionType.SENT -> "sentCount"
            PNNotificationDeviceActionType.NO_DELIVERY -> "notSentCount"
            PNNotificationDeviceActionType.UNDEFINED -> throw Failure(400, "Unknown action type")
        }
        // optInt gives 0 for a counter not yet present.
        stats.put(counter, stats.optInt(counter) + 1)
        // Every request parameter is kept, appId included.
        actions.add(copy(p, JSONObject()))
        return message("Action recorded")
    }

    private fun serveFile(exchange: HttpExchange, name: String) {
        val file = File(filesDir, name)
        if (exchange.requestMethod != "GET" || !file.isFile) {
            // Non-GET requests and missing files both get 404 with no body.
            exchange.sendResponseHeaders(404, -1)
            return exchange.close()
        }
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    private fun copy(from: JSONObject, to: JSONObject, vararg renames: Pair<String, String>): JSONObject {
        from.keys().forEach { key ->
            if (key !in BASE_PARAMETERS) to.put(renames.firstOrNull { it.first == key }?.second ?: key, from.get(key))
        }
        return to
    }

    /** Items whose fields equal every given parameter (parameter name to field name) that the request has. */
    private fun List<JSONObject>.matching(p: JSONObject, vararg fields: Pair<String, String>) =
        filter { item -> fields.all { (parameter, field) -> !p.has(parameter) || item.optString(field) == p.optString(parameter) } }

    private fun page(items: List<JSONObject>, p: JSONObject): JSONArray {
        val limit = p.optInt("limit", 100)
        // page is zero-based: page 2 with limit 10 gives items 20 to 29.
        return JSONArray(items.drop(p.optInt("page", 0) * limit).take(limit))
    }

    private fun query(query: String?): JSONObject {
        val parameters = JSONObject()
        // A key without "=" gets an empty value; URLDecoder also turns "+" into a space.
        query?.split("&")?.map { pair -> pair.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") } }
            ?.forEach { parameters.put(it[0], it.getOrElse(1) { "" }) }
        return parameters
    }

    private fun data(value: Any) = JSONObject().put("data", value)

    private fun message(value: String?) = JSONObject().put("message", value)

    /**
     * A UUID has 32 hex digits once dashes are removed; ids keep the first 21.
     */
    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(21)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    companion object {
        const val KEY_STORE = "target/pushnode-standin.p12"
        private val PASSWORD = "changeit".toCharArray()
        private val BASE_PARAMETERS = setOf("user-agent", "Accept-Encoding")
    }
}

/** Starts the stand-in: port, seed file and files folder (default: "files" beside the seed). */
fun main(args: Array<String>) {
    val seed = File(args.getOrElse(1) { "stubs/standin-seed.json" })
    // Defaults: port 8443, the seed under stubs, and its sibling files folder.
    val server = PushNodeStandInServer(args.getOrElse(0) { "8443" }.toInt(), seed, File(args.getOrElse(2) { File(seed.parentFile, "files").path })).start()
    println("PushNode API stand-in listening on https://localhost:${server.port}")
}
