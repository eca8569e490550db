/*
 * Derives internal extra keys from short names; each key is computed once, on first access, and
 * then reused.
 */
package io.pushnode.android.internal.data.constants

/**
 * Pre-defined keys used internally
 */
internal object PNExtras {

    private const val EXTRA_PREFIX = "pn_extra_"

    @JvmStatic
    val APP_ID: String by lazy {
        getValue("app_id")
    }

    @JvmStatic
    val API_KEY: String by lazy {
        getValue("api_key")
    }

    @JvmStatic
    val REMOTE_NOTIFICATION: String by lazy {
        getValue("remote_notification")
    }

    /**
     * Adds the prefix to the name, so "app_id" becomes "pn_extra_app_id", then uses that string's
     * hashCode() as signed decimal text.
     */
    private fun getValue(content: String) = "$EXTRA_PREFIX$content"
        .hashCode()
        .toString()
}
