package io.pushnode.apiclient.internal

/**
 * Compile-time library metadata; BUILD_TIME is epoch milliseconds.
 * API_URL can be pointed elsewhere with the system property io.pushnode.api_url.
 */
internal object PNBuildConfig {
    const val LIB_NAME = "PushNodeApiClient"
    const val LIB_VERSION = "1.0.0"
    const val LIB_VERSION_HASH = "46670517"
    const val BUILD_TIME = 1716482193203L
    const val PRODUCTION = true
    const val PRINT_CONSOLE_LOGS = false
    val API_URL: String = System.getProperty("io.pushnode.api_url", "https://api.pushnode.io")
}
