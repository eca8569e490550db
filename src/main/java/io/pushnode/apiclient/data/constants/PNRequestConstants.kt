/*
 * Collects the string names used when talking to the API into three nested groups: HTTP header
 * names and authorization scheme words, keys read from responses, and keys for request body
 * fields. Each value is a compile-time const in a companion object, reached as
 * PNRequestConstants.Headers.ACCEPT. The internal modifier keeps the outer class inside its
 * module.
 */
package io.pushnode.apiclient.data.constants

internal class PNRequestConstants {

    /**
     * HTTP matches header names without regard to case, so the mixed casing here, as in
     * user-agent, still names the standard headers.
     */
    class Headers {
        companion object {
            const val ACCEPT = "Accept"
            const val CONTENT_TYPE = "Content-Type"
            const val AUTHORIZATION = "Authorization"
            /**
             * BASIC and BEARER are scheme words, not header names; in HTTP they open the
             * Authorization value, followed by a space and then the credentials.
             */
            const val BASIC = "Basic"
            const val BEARER = "Bearer"
            /**
             * Unlike the camelCase body keys below, this name is in snake_case, so it must be kept
             * exactly as written.
             */
            const val ACCESS_TOKEN = "access_token"
            const val USER_AGENT = "user-agent"
            const val ACCEPT_ENCODING = "Accept-Encoding"
        }
    }

    /**
     * Response keys live in a separate nested class from Body keys, so Response.DATA and Body.DATA
     * can both be "data" without clashing.
     */
    class Response {
        companion object {
            const val DATA = "data"
            const val MESSAGE = "message"
        }
    }

    /**
     * JSON object keys are case-sensitive, so each value must keep its exact spelling and case,
     * such as bypassDND, since a changed letter makes a different key.
     */
    class Body {
        companion object {
            const val ACTIVE = "active"
            const val CONFIRMATION_HASH = "confirmationHash"
            const val NAME = "name"
            const val CREATED_AT = "createdAt"
            const val FILTER_ID = "filterId"
            const val FILTER = "filter"
            const val LIMIT = "limit"
            const val PAGE = "page"
            const val RELATION = "relation"
            const val KEY = "key"
            const val VALUE = "value"
            const val FIELD = "field"
            const val NOTIFICATIONS = "notifications"
            const val TYPE = "type"
            const val ACTION_TYPE = "actionType"
            const val NOTIFICATION_ID = "notificationId"
            const val NANO_ID = "nanoId"
            const val DEVICE_IDS = "deviceIds"
            const val CUSTOM_USER_ID = "customUserId"
            const val SEND_AFTER = "sendAfter"
            const val APP_ID = "appId"
            const val SEGMENT_ID = "segmentId"
            const val TIMEZONE = "timezone"
            const val LANGUAGE = "language"
            const val COUNTRY = "country"
            const val EMAIL = "email"
            const val PUSH_TOKEN = "pushToken"
            const val REGISTERED = "registered"
            const val UNREGISTERED_AT = "unregisteredAt"
            const val FIRST_SESSION = "firstSession"
            const val LAST_SESSION = "lastSession"
            const val SESSION_COUNT = "sessionCount"
            const val APP_VERSION = "appVersion"
            const val APP_VERSION_CODE = "appVersionCode"
            const val OS = "os"
            const val OS_API = "osApi"
            const val OS_VERSION = "osVersion"
            const val MODEL = "model"
            const val MANUFACTURER = "manufacturer"
            const val SUBTITLE = "subtitle"
            const val THREAD_ID = "threadId"
            const val TITLE = "title"
            const val CONTENT = "content"
            const val TICKER = "ticker"
            const val ANDROID_CHANNEL_NAME = "androidChannelName"
            const val LARGE_IMAGE_URL = "largeImageUrl"
            const val BIG_PICTURE_URL = "bigPictureUrl"
            const val VIBRATION_PATTERN = "vibrationPattern"
            const val LED_LIGHT_COLOR = "ledLightColor"
            const val BYPASS_DND = "bypassDND"
            const val SILENT = "silent"
            const val DATA = "data"
            const val ANDROID_LOCKSCREEN_VISIBILITY = "androidLockscreenVisibility"
            const val TIME_TO_LIVE_DAYS = "timeToLiveDays"
            const val PRIORITY = "priority"
            const val CONSTRAINTS = "constraints"
        }
    }
}
