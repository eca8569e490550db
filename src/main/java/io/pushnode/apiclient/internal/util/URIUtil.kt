package io.pushnode.apiclient.internal.util

import java.net.URI

internal object URIUtil {
    /**
     * Values are inserted with toString, so null becomes "null"; with the multi-argument URI
     * constructor, illegal characters are quoted but "&" and "=" are not.
     */
    fun appendParameters(uri: String, body: Map<String, Any?>): URI {
        var appendedUri = URI.create(uri)

        body.forEach {
            val keyValueParam = "${it.key}=${it.value}"
            appendedUri = appendParameter(appendedUri, keyValueParam)
        }

        return appendedUri
    }

    fun appendParameters(uri: String, parameters: List<kotlin.Pair<String, Any?>>): URI {
        var appendedUri = URI.create(uri)

        parameters.forEach {
            val keyValueParam = "${it.first}=${it.second}"
            appendedUri = appendParameter(appendedUri, keyValueParam)
        }

        return appendedUri
    }

    fun appendParameter(oldUri: URI, parameter: kotlin.Pair<String, Any?>): URI {
        val keyValueStr = "${parameter.first}=${parameter.second}"

        return appendParameter(oldUri, keyValueStr)
    }

    /**
     * Rebuilds the URI from its decoded parts, adding the new pair after any existing query with
     * "&".
     */
    fun appendParameter(oldUri: URI, appendQuery: String): URI {
        val scheme = oldUri.scheme
        val authority = oldUri.authority
        val path = oldUri.path

        var query = oldUri.query

        query = if (query == null) appendQuery else "$query&$appendQuery"

        val fragment = oldUri.fragment

        return URI(scheme, authority, path, query, fragment)
    }
}
