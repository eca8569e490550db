/*
 * Holds MIME type strings for Content-Type headers, grouped under a nested ContentType object for
 * callers.
 */
package io.pushnode.apiclient.internal.lightHttp

internal object PNLightHttpHeaders {
    object ContentType {
        const val X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded"
        const val MULTIPART_FORM_DATA = "multipart/form-data"
        const val TEXT_HTML = "text/html"
        const val APPLICATION_JSON = "application/json"
    }
}
