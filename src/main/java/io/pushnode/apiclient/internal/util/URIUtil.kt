package io.pushnode.apiclient.internal.util

import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal object URIUtil {
    /**
     * Keys and values are URL-encoded, so "&", "=" and "+" stay inside their value; null becomes
     * an empty value.
     */
    fun appendParameters(uri: String, body: Map<String, Any?>): URI {
        var appendedUri = URI.create(uri)

        body.forEach {
            val keyValueParam = encode(it.key, it.value)
            appendedUri = appendParameter(appendedUri, keyValueParam)
        }

        return appendedUri
    }

    fun appendParameters(uri: String, parameters: List<kotlin.Pair<String, Any?>>): URI {
        var appendedUri = URI.create(uri)

        parameters.forEach {
            val keyValueParam = encode(it.first, it.second)
            appendedUri = appendParameter(appendedUri, keyValueParam)
        }

        return appendedUri
    }

    fun appendParameter(oldUri: URI, parameter: kotlin.Pair<String, Any?>): URI {
        val keyValueStr = encode(parameter.first, parameter.second)

        return appendParameter(oldUri, keyValueStr)
    }

    /**
     * Rebuilds the URI from its raw parts, adding the new pair, which must be encoded already,
     * after any existing query with "&".
     */
    fun appendParameter(oldUri: URI, appendQuery: String): URI {
        val scheme = oldUri.scheme
        val authority = oldUri.rawAuthority
        val path = oldUri.rawPath

        var query = oldUri.rawQuery

        query = if (query == null) appendQuery else "$query&$appendQuery"

        val fragment = oldUri.rawFragment

        return URI("$scheme://$authority$path?$query" + if (fragment == null) "" else "#$fragment")
    }

    /**
     * One URL-encoded key=value pair; null becomes an empty value.
     */
    internal fun encode(key: String, value: Any?): String =
        URLEncoder.encode(key, StandardCharsets.UTF_8.name()) + "=" +
            URLEncoder.encode(value?.toString().orEmpty(), StandardCharsets.UTF_8.name())
}
