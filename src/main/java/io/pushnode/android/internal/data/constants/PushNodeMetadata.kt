package io.pushnode.android.internal.data.constants

/**
 * A constant storing all related [android.content.pm.PackageManager] keys used in this SDK
 */
internal object PushNodeMetadata {
    /**
     * Your top-level PushNode Application ID.
     *
     * Key: [String]
     * Value: [String]
     */
    internal const val APP_ID = "io.pushnode.app_id"

    /**
     * Your PushNode API Key.
     *
     * Key: [String]
     * Value: [String]
     */
    internal const val API_KEY = "io.pushnode.api_key"

    /**
     * The Sender ID from your Firebase project.
     *
     * Key: [String]
     */
    internal const val FCM_SENDER_ID = "io.pushnode.fcm_sender_id"
}
