/*
 * Names the SDK's setting keys; each type string is the enum name lowercased with a "pn_" prefix,
 * so APP_ID gives "pn_app_id".
 */
package io.pushnode.android.internal.data.constants

/**
 * A constant storing all internal setting keys
 */
internal enum class PushNodeSettingKey(val type: String) {
    APP_ID("pn_app_id"),
    API_KEY("pn_api_key"),
    DEVICE_NANO_ID("pn_device_nano_id"),
    PUSH_TOKEN("pn_push_token"),
    DEVICE_SESSION_COUNT("pn_device_session_count"),
    DEVICE_FIRST_SESSION_MILLIS("pn_device_first_session_millis"),
    DEVICE_CUSTOM_USER_ID("pn_device_custom_user_id"),
    DEVICE_EMAIL("pn_device_email")
}
