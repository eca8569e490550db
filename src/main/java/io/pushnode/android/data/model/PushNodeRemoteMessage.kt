/*
 * Immutable, serializable model of one push notification, filled either from the data map of a
 * Firebase or Huawei push message or from fixed test values. The constructor is private, so
 * instances come from the nested Builder: call one of its from methods, then build(), which copies
 * the builder's current fields into a new message. Both push routes share getDataFromDataMap,
 * which looks up every key through PNNotificationFieldNameResolver, falls back to defaults for
 * absent optional fields and throws when the notification id is missing. Message and builder each
 * compare and hash by content, treating the vibration array by its elements rather than its
 * identity.
 */
package io.pushnode.android.data.model

import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage

import io.pushnode.android.internal.exception.PushNodeNotificationContentsException
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.util.Base64Util
import io.pushnode.android.internal.util.PNNotificationFieldNameResolver
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority

import java.io.Serializable

/**
 * Holds the parsed values read-only; vibrationPattern is an array, so equals, hashCode and
 * toString below are written by hand to use the array's contents.
 */
class PushNodeRemoteMessage private constructor (

    val isTest: Boolean,
    val notificationId: String,
    val title: String,
    val body: String,
    val ticker: String?,
    val androidNotificationChannel: String,
    val threadId: String?,
    val largeImageUrl: String?,
    val bigPictureUrl: String?,
    val lightColor: String?,
    val bypassDND: Boolean,
    val isSilent: Boolean,
    val silentData: String?,
    val priority: PNAndroidNotificationPriority,
    val visibility: PNAndroidLockScreenVisibility,
    val vibrationPattern: Array<Long>,
    val receivedAt: Long

) : Serializable {

    /**
     * Mutable staging area whose fields start at defaults; calling build() without any from method
     * yields a message with an empty id, title and body.
     */
    class Builder {

        private var isTest: Boolean = false
        private var notificationId: String = ""
        private var title: String = ""
        private var body: String = ""
        private var ticker: String? = null
        /**
         * fromTestCredentials never assigns this field, so a test message keeps whatever value the
         * builder holds, which is this literal for a fresh builder.
         */
        private var channelName: String = "miscellaneous"
        private var threadId: String? = null
        private var largeImageUrl: String? = null
        private var bigPictureUrl: String? = null
        private var lightColor: String? = null
        private var bypassDND: Boolean = false
        private var isSilent: Boolean = false
        private var silentData: String? = null
        private var priority: PNAndroidNotificationPriority = PNAndroidNotificationPriority.NORMAL
        private var visibility: PNAndroidLockScreenVisibility = PNAndroidLockScreenVisibility.PUBLIC
        /**
         * Four equal entries; the same array is used again as the fallback in the parser and in
         * fromTestCredentials.
         */
        private var vibrationPattern: Array<Long> = arrayOf(250L,250L,250L,250L)
        private var receivedAt: Long = 0L

        /**
         * Overwrites every field except channelName with fixed test values and returns the same
         * builder for chaining; receivedAt takes the current time, so two test messages built in
         * different milliseconds are not equal.
         */
        internal fun fromTestCredentials(testBigPictureUrl: String?): Builder {
            this.isTest = true
            this.notificationId = "testId"
            this.title = "test notification"
            this.body = "test content"
            this.ticker = "ticker"
            this.threadId = "testThreadId"
            this.bigPictureUrl = testBigPictureUrl
            this.largeImageUrl = null
            this.lightColor = null
            this.bypassDND = true
            this.isSilent = false
            this.silentData = null
            this.priority = PNAndroidNotificationPriority.HIGH
            this.visibility = PNAndroidLockScreenVisibility.PUBLIC
            this.vibrationPattern = arrayOf(250L, 250L, 250L, 250L)
            this.receivedAt = System.currentTimeMillis()

            return this
        }

        /**
         * Uses only the Firebase message's string data map and hands it to the shared parser, so
         * any exception it throws reaches the caller before build() can run.
         */
        internal fun fromGMSRemoteMessage(remoteMessage: RemoteMessage): Builder {

            // only the data part of the payload is used
            val data = remoteMessage.data

            this.getDataFromDataMap(data)

            return this
        }

        /**
         * Huawei counterpart of fromGMSRemoteMessage: the same parser runs on dataOfMap, so both
         * push services must send the same keys.
         */
        internal fun fromHMSRemoteMessage(remoteMessage: HmsRemoteMessage): Builder {

            // only the data part of the payload is used
            val data = remoteMessage.dataOfMap

            this.getDataFromDataMap(data)

            return this
        }

        /**
         * Fills the builder from a string map, reading each key through
         * PNNotificationFieldNameResolver; absent optional keys become null, an empty string,
         * false or a default.
         */
        private fun getDataFromDataMap(data: Map<String, String>) {

            // Reset explicitly because the same builder may earlier have been filled by
            // fromTestCredentials.
            this.isTest = false

            this.receivedAt = System.currentTimeMillis()

            // A missing notification id aborts the whole parse with
            // PushNodeNotificationContentsException. isTest and receivedAt have already been set by
            // then, but no later field has been assigned yet.
            this.notificationId = data[PNNotificationFieldNameResolver.get("notificationId")]
                ?: throw PushNodeNotificationContentsException()

            // A missing title or content becomes an empty string rather than null, matching the
            // non-null fields of the message.
            this.title = data[PNNotificationFieldNameResolver.get("title")] ?: ""

            this.body = data[PNNotificationFieldNameResolver.get("content")] ?: ""

            this.ticker = data[PNNotificationFieldNameResolver.get("ticker")]

            // Uses the DEFAULT_NOTIFICATION_CHANNEL_NAME constant, not the literal this builder
            // field starts with.
            this.channelName =
                data[PNNotificationFieldNameResolver.get("androidChannelName")] ?: PushNodeNotification.DEFAULT_NOTIFICATION_CHANNEL_NAME

            this.threadId = data[PNNotificationFieldNameResolver.get("threadId")]

            this.largeImageUrl = data[PNNotificationFieldNameResolver.get("largeImageUrl")]

            this.bigPictureUrl = data[PNNotificationFieldNameResolver.get("bigPictureUrl")]

            this.lightColor =
                data[PNNotificationFieldNameResolver.get("ledLightColor")]

            // Kotlin's String.toBoolean is true only for "true" in any letter case, so "TRUE"
            // gives true while "1" or "yes" gives false.
            this.bypassDND =
                data[PNNotificationFieldNameResolver.get("bypassDND")]?.toBoolean() ?: false

            this.isSilent =
                data[PNNotificationFieldNameResolver.get("silent")]?.toBoolean() ?: false

            // The decoder is handed the raw lookup result even when the key is absent.
            this.silentData =
                Base64Util.decode(data[PNNotificationFieldNameResolver.get("data")])

            // A non-numeric value such as "high" turns into null through toIntOrNull, and getFrom
            // then receives that null; "2" is passed on as the integer 2.
            this.priority = PNAndroidNotificationPriority.getFrom(
                data[PNNotificationFieldNameResolver.get("priority")]?.toIntOrNull()
            )

            this.visibility =
                PNAndroidLockScreenVisibility.getFrom(
                    data[PNNotificationFieldNameResolver.get("androidLockscreenVisibility")]
                        ?.toIntOrNull()
                )

            // A list such as "100,200,300" becomes [100, 200, 300]; the fallback applies only when
            // the key is absent, and an entry that toLong cannot parse, such as " 200" with a
            // space or an empty value, throws NumberFormatException out of the parse.
            this.vibrationPattern = data[PNNotificationFieldNameResolver.get("vibrationPattern")]
                ?.split(",")
                ?.map { it.toLong() }
                ?.toTypedArray() ?: arrayOf(250L, 250L, 250L, 250L)

            // Explicit return from a Unit function; the from methods return the builder
            // themselves.
            return
        }

        /**
         * Passes the builder's references straight through, so the resulting message shares the
         * same vibrationPattern array object as the builder.
         */
        internal fun build(): PushNodeRemoteMessage {
            return PushNodeRemoteMessage(
                this.isTest,
                this.notificationId,
                this.title,
                this.body,
                this.ticker,
                this.channelName,
                this.threadId,
                this.largeImageUrl,
                this.bigPictureUrl,
                this.lightColor,
                this.bypassDND,
                this.isSilent,
                this.silentData,
                this.priority,
                this.visibility,
                this.vibrationPattern,
                this.receivedAt
            )
        }

        /**
         * Content equality between two builders; a class check comes first so the cast below
         * cannot fail.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Builder

            if (isTest != other.isTest) return false
            if (notificationId != other.notificationId) return false
            if (title != other.title) return false
            if (body != other.body) return false
            if (ticker != other.ticker) return false
            if (channelName != other.channelName) return false
            if (largeImageUrl != other.largeImageUrl) return false
            if (bigPictureUrl != other.bigPictureUrl) return false
            if (lightColor != other.lightColor) return false
            if (bypassDND != other.bypassDND) return false
            if (isSilent != other.isSilent) return false
            if (silentData != other.silentData) return false
            if (priority != other.priority) return false
            if (visibility != other.visibility) return false
            // contentEquals is needed because == on arrays compares identity, so two equal
            // patterns would otherwise never match.
            if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
            if (receivedAt != other.receivedAt) return false

            return true
        }

        /**
         * Classic 31-multiplier hash where null fields add 0; contentHashCode keeps the hash
         * consistent with the contentEquals check in equals.
         */
        override fun hashCode(): Int {
            var result = notificationId.hashCode()
            result = 31 * result + isTest.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + body.hashCode()
            result = 31 * result + (ticker?.hashCode() ?: 0)
            result = 31 * result + channelName.hashCode()
            result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
            result = 31 * result + (bigPictureUrl?.hashCode() ?: 0)
            result = 31 * result + (lightColor?.hashCode() ?: 0)
            result = 31 * result + bypassDND.hashCode()
            result = 31 * result + isSilent.hashCode()
            result = 31 * result + (silentData?.hashCode() ?: 0)
            result = 31 * result + priority.hashCode()
            result = 31 * result + visibility.hashCode()
            result = 31 * result + vibrationPattern.contentHashCode()
            result = 31 * result + receivedAt.hashCode()
            return result
        }

        /**
         * Labels channelName as groupId and prints the array element by element through
         * contentToString.
         */
        override fun toString(): String {
            return "Builder(" +
                    "isTest='$isTest', " +
                    "notificationId='$notificationId', " +
                    "title='$title', " +
                    "body='$body', " +
                    "ticker=$ticker, " +
                    "groupId='$channelName', " +
                    "largeImageUrl=$largeImageUrl, " +
                    "bigPictureUrl=$bigPictureUrl, " +
                    "lightColor=$lightColor, " +
                    "bypassDND=$bypassDND, " +
                    "isSilent=$isSilent, " +
                    "silentData=$silentData, " +
                    "priority=$priority, " +
                    "visibility=$visibility, " +
                    "vibrationPattern=${vibrationPattern.contentToString()}, " +
                    "receivedAt=$receivedAt" +
                    ")"
        }
    }

    /**
     * Field-by-field equality of two messages, with the array compared by contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PushNodeRemoteMessage

        if (isTest != other.isTest) return false
        if (notificationId != other.notificationId) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (ticker != other.ticker) return false
        if (androidNotificationChannel != other.androidNotificationChannel) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (bigPictureUrl != other.bigPictureUrl) return false
        if (lightColor != other.lightColor) return false
        if (bypassDND != other.bypassDND) return false
        if (isSilent != other.isSilent) return false
        if (silentData != other.silentData) return false
        if (priority != other.priority) return false
        if (visibility != other.visibility) return false
        // Array contents are compared element by element; identity comparison would make every
        // separately parsed message unequal.
        if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
        if (receivedAt != other.receivedAt) return false

        return true
    }

    /**
     * Mirrors the builder's hash: nulls add 0 and the vibration array is hashed by contents so
     * equal messages hash alike.
     */
    override fun hashCode(): Int {
        var result = notificationId.hashCode()
        result = 31 * result + isTest.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + (ticker?.hashCode() ?: 0)
        result = 31 * result + androidNotificationChannel.hashCode()
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (bigPictureUrl?.hashCode() ?: 0)
        result = 31 * result + (lightColor?.hashCode() ?: 0)
        result = 31 * result + bypassDND.hashCode()
        result = 31 * result + isSilent.hashCode()
        result = 31 * result + (silentData?.hashCode() ?: 0)
        result = 31 * result + priority.hashCode()
        result = 31 * result + visibility.hashCode()
        result = 31 * result + vibrationPattern.contentHashCode()
        result = 31 * result + receivedAt.hashCode()
        return result
    }

    /**
     * Same layout as the builder's toString, again printing androidNotificationChannel under the
     * label groupId.
     */
    override fun toString(): String {
        return "PushNodeRemoteMessage(" +
                "isTest='$isTest', " +
                "notificationId='$notificationId', " +
                "title='$title', " +
                "body='$body', " +
                "ticker=$ticker, " +
                "groupId='$androidNotificationChannel', " +
                "largeImageUrl=$largeImageUrl, " +
                "bigPictureUrl=$bigPictureUrl, " +
                "lightColor=$lightColor, " +
                "bypassDND=$bypassDND, " +
                "isSilent=$isSilent, " +
                "silentData=$silentData, " +
                "priority=$priority, " +
                "visibility=$visibility, " +
                "vibrationPattern=${vibrationPattern.contentToString()}, " +
                "receivedAt=$receivedAt" +
                ")"
    }
}
