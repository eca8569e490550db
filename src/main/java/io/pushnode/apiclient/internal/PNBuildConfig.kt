package io.pushnode.apiclient.internal

/**
 * Compile-time library metadata; BUILD_TIME is epoch milliseconds.
 */
internal object PNBuildConfig {
    const val LIB_NAME = "PushNodeApiClient"
    const val LIB_VERSION = "1.0.0"
    const val LIB_VERSION_HASH = "46670517"
    const val BUILD_TIME = 1716482193203L
    const val PRODUCTION = true
    const val PRINT_CONSOLE_LOGS = false
    const val API_URL = "https://api.pushnode.io"
}
