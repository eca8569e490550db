/*
 * Holds the data for one push notification and its Android channel, and assembles that data from
 * an incoming PushNodeRemoteMessage. The nested Builder gathers values through chained setters
 * that each return the same builder, and build copies the builder's 24 fields one for one into a
 * PushNodeNotification. fromPushNodeRemoteMessage calls those setters in a fixed order and ends by
 * creating the NotificationChannel. Some setters do more than assign: the image setters decode
 * resources or obtain bitmaps through RemoteImageUtil, and setUser builds a Person with an icon.
 * setNotificationChannel reads the visibility already stored in the builder, so setVisibility has
 * to run before it.
 */
package io.pushnode.android.internal.data.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat

import io.pushnode.android.client.R
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.internal.extension.isNotNull
import io.pushnode.android.internal.util.RemoteImageUtil
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority

import java.io.Serializable

/**
 * Built by Builder.build, which passes every property explicitly, so the defaults here apply only
 * to direct constructor calls. notificationChannelName is the one var property. vibrationPattern
 * uses Android's format of alternating wait and vibrate times in milliseconds, so the default
 * waits 250 ms, vibrates 250 ms, pauses 250 ms, then vibrates 250 ms again.
 */
internal class PushNodeNotification(
    internal val isTest: Boolean = false,
    internal val notificationId: Int = 0,
    internal val remoteMessage: PushNodeRemoteMessage? = null,
    internal val tag: String? = null,
    internal val autoCancel: Boolean = false,
    internal val ongoing: Boolean = false,
    internal var notificationChannelName: String = DEFAULT_NOTIFICATION_CHANNEL_ID,
    internal val threadId: String? = null,
    internal val title: String? = null,
    internal val content: String? = null,
    internal val ticker: String? = null,
    internal val whenMillis: Long = 0,
    internal val receivedAt: Long = 0,
    internal val smallIconResId: Int? = null,
    internal val largeIconResId: Int? = null,
    internal val largeIconUrl: String? = null,
    internal val picture: Bitmap? = null,
    internal val lightColor: Int? = null,
    internal val soundUri: Uri? = null,
    internal val user: Person? = null,
    internal val visibility: Int = NotificationCompat.VISIBILITY_PUBLIC,
    internal val notificationChannel: NotificationChannel,
    internal val priorityImportance: Int = 0,
    internal val vibrationPattern: LongArray = longArrayOf(250L, 250L, 250L, 250L),
) : Serializable {
    /**
     * A data class would base equals, hashCode and toString on applicationContext alone, since it
     * is the only constructor property; the overrides below also include the private mutable
     * state. applicationContext is used for resources, colors and bitmap lookups.
     */
    internal data class Builder(
        private val applicationContext: Context,
    ) {
        private var isTest: Boolean = false
        private var notificationId: Int = 0

        private var remoteMessage: PushNodeRemoteMessage? = null

        private var tag: String? = null
        private var autoCancel: Boolean = false
        private var ongoing: Boolean = false

        /**
         * Starts empty, unlike the class default. build passes this value through unchanged, so a
         * builder that never calls setNotificationChannelName produces a notification with an
         * empty channel name.
         */
        private var notificationChannelName: String = ""
        private var threadId: String? = null
        private var title: String? = null
        private var content: String? = null
        private var ticker: String? = null

        private var whenMillis: Long = 0
        private var receivedAt: Long = 0

        private var smallIconResId: Int? = null
        private var largeIconResId: Int? = null
        private var largeIconUrl: String? = null
        private var picture: Bitmap? = null

        private var lightColor: Int? = null
        private var soundUri: Uri? = null

        private var user: Person? = null

        private var visibility: Int = NotificationCompat.VISIBILITY_PUBLIC
        /**
         * Fallback channel with id "others", name "default channel" and default importance, used
         * when setNotificationChannel is never called.
         */
        private var notificationChannel: NotificationChannel = NotificationChannel(
            DEFAULT_NOTIFICATION_CHANNEL_ID,
            DEFAULT_NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        /**
         * Holds the raw priority number from the message; it is separate from the importance given
         * to the channel.
         */
        private var priorityImportance: Int = 0
        private var vibrationPattern: LongArray = longArrayOf(250L, 250L, 250L, 250L)

        /**
         * Fills the builder from a message and returns it without building. The message's
         * notificationId string becomes the tag, and its String.hashCode becomes the Int id. For
         * example, "ab" gives 97*31+98 = 3105, so the same message id always yields the same tag
         * and id pair. The channel id is built the same way from androidNotificationChannel, and
         * the channel name is the raw string.
         */
        internal fun fromPushNodeRemoteMessage(remoteMessage: PushNodeRemoteMessage): Builder {
            // Order matters further down: setVibrationPattern and setVisibility must run before
            // setNotificationChannel, which reads the vibrationPattern and visibility fields
            // stored by those calls.
            setRemoteMessage(remoteMessage)
            // get tag first, to use as base for notification Id
            setTag(remoteMessage.notificationId)
            // set notification id
            setNotificationId(remoteMessage.notificationId.hashCode())

            // notification channel name
            setNotificationChannelName(remoteMessage.androidNotificationChannel)

            // when
            setWhen(System.currentTimeMillis())

            // title
            setTitle(remoteMessage.title)

            // body/content
            setContent(remoteMessage.body)

            // ticker
            setTicker(remoteMessage.ticker)

            // threadId/thread
            setThreadId(remoteMessage.threadId)

            // set priorityImportance
            setPriorityImportance(remoteMessage.priority.priority)

            // vibration
            setVibrationPattern(remoteMessage.vibrationPattern.toLongArray())

            // set ongoing
            setOngoing(false)

            // set auto cancel
            setAutoCancel(false)

            // set visibility
            setVisibility(remoteMessage.visibility.code)

            // default icon:
            setSmallIcon(R.drawable.ic_stat_pushnode)

            // Only one of largeIconUrl and largeIconResId is set on this path. A URL is stored as
            // text and is not fetched here.
            if (remoteMessage.largeImageUrl.isNotNull()) {
                setLargeIconUrl(remoteMessage.largeImageUrl!!)
            } else {
                setLargeIcon(R.drawable.ic_pushnode_launcher_foreground)
            }

            // set picture
            if (remoteMessage.bigPictureUrl.isNotNull()) {
                // With no bigPictureUrl the picture stays null. When a URL is given, the bitmap is
                // obtained right away through RemoteImageUtil.
                setPicture(remoteMessage.bigPictureUrl!!)
            }


            // set lightColor
            val parsedColor = try {
                // Color.parseColor throws IllegalArgumentException on strings it cannot parse,
                // such as "#12". That exception is caught below.
                if (remoteMessage.lightColor.isNotNull()) {
                    Color.parseColor(remoteMessage.lightColor!!)
                } else {
                    // With no color in the message, the library's accent color resource is used
                    // instead.
                    ContextCompat.getColor(applicationContext, R.color.pushnode_notification_accent)
                }
            } catch (e: Exception) {
                // Any failure, in parsing or in resource lookup, yields null. That null then turns
                // off channel lights through enableLights below.
                null
            }
            // The same parsedColor goes to both the notification and the channel, so the two
            // always agree.
            setLightColor(parsedColor)


            // notification channel
            setNotificationChannel(
                id = remoteMessage.androidNotificationChannel.hashCode().toString(),
                name = remoteMessage.androidNotificationChannel,
                description = "",
                importance = when (remoteMessage.priority) {
                    // The when has no else branch, so it compiles only while these three cases
                    // cover every priority value; adding a value needs a new branch here.
                    PNAndroidNotificationPriority.HIGH -> NotificationManager.IMPORTANCE_HIGH
                    PNAndroidNotificationPriority.NORMAL -> NotificationManager.IMPORTANCE_DEFAULT
                    // INDEFINITE maps to low importance. The raw number stored earlier through
                    // setPriorityImportance is kept separately.
                    PNAndroidNotificationPriority.INDEFINITE -> NotificationManager.IMPORTANCE_LOW
                },
                enableLights = parsedColor != null,
                lightColor = parsedColor,
                enableVibration = true,
                bypassDND = remoteMessage.bypassDND,
                vibrationPattern = vibrationPattern,
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )

            // The channel always gets the default notification sound URI here. The builder's own
            // soundUri stays null unless setSound is also called.
            return this
        }

        internal fun setRemoteMessage(value: PushNodeRemoteMessage): Builder {
            this.remoteMessage = value
            return this
        }

        internal fun setTag(value: String): Builder {
            this.tag = value
            return this
        }

        internal fun setNotificationId(value: Int): Builder {
            this.notificationId = value
            return this
        }

        /**
         * Sets both the conversation thread and the sender. threadId is overwritten with the
         * numeric thread id as text, so calling this after setThreadId replaces that earlier
         * value.
         */
        internal fun setUser(
            threadId: Long,
            userId: Long,
            username: String,
            iconUrl: String?,
            isImportant: Boolean,
        ): Builder {
            this.threadId = threadId.toString()
            // A null or empty iconUrl skips the lookup and uses the bundled default person
            // drawable.
            val icon = if (iconUrl.isNullOrEmpty()) {
                IconCompat.createWithBitmap(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.drawable.ic_pushnode_default_notification_person
                    )
                )
            } else {
                // Runs synchronously, so the caller waits for the bitmap lookup before the Person
                // is built.
                val bitmap = RemoteImageUtil.fetchOrGetBitmapFromUrl(
                    applicationContext,
                    iconUrl
                )
                // A failed lookup falls back to the same default person drawable, so the Person
                // always has an icon.
                if (bitmap == null) {
                    IconCompat.createWithBitmap(
                        BitmapFactory.decodeResource(
                            applicationContext.resources,
                            R.drawable.ic_pushnode_default_notification_person
                        )
                    )
                } else {
                    IconCompat.createWithBitmap(bitmap)
                }
            }

            // The Person key is userId as text, for example 42 becomes "42".
            this.user = Person.Builder()
                .setKey(userId.toString())
                .setIcon(icon)
                .setName(username)
                .setImportant(isImportant)
                .build()

            return this
        }

        /**
         * fromPushNodeRemoteMessage passes the current time when the builder is filled, not a time
         * taken from the message.
         */
        internal fun setWhen(value: Long): Builder {
            this.whenMillis = value
            return this
        }

        /**
         * Non-null String, so after both setTitle and setContent have been called, canDisplay's
         * two checks hold.
         */
        internal fun setTitle(value: String): Builder {
            this.title = value
            return this
        }

        internal fun setContent(value: String): Builder {
            this.content = value
            return this
        }


        /**
         * Unlike title and content, ticker accepts null.
         */
        internal fun setTicker(value: String?): Builder {
            this.ticker = value
            return this
        }

        internal fun setThreadId(value: String?): Builder {
            this.threadId = value
            return this
        }

        internal fun setPriorityImportance(value: Int): Builder {
            this.priorityImportance = value
            return this
        }

        internal fun setSmallIcon(@DrawableRes resId: Int): Builder {
            this.smallIconResId = resId
            return this
        }

        internal fun setLargeIcon(@DrawableRes resId: Int): Builder {
            this.largeIconResId = resId
            return this
        }

        /**
         * Stores only the URL; nothing is fetched here, unlike setPicture(String).
         */
        internal fun setLargeIconUrl(value: String): Builder {
            this.largeIconUrl = value
            return this
        }

        /**
         * BitmapFactory.decodeResource returns null when the resource cannot be decoded, so
         * picture may end up null.
         */
        internal fun setPicture(@DrawableRes pictureRes: Int): Builder {
            this.picture = BitmapFactory.decodeResource(applicationContext.resources, pictureRes)
            return this
        }

        /**
         * The bitmap is obtained at call time, so the caller waits for RemoteImageUtil to return.
         * The result may be null.
         */
        internal fun setPicture(pictureUrl: String): Builder {
            this.picture = RemoteImageUtil.fetchOrGetBitmapFromUrl(
                applicationContext,
                pictureUrl
            )
            return this
        }

        /**
         * Keeps the caller's array reference, not a copy, so later changes to that array show
         * through the builder and the built notification.
         */
        internal fun setVibrationPattern(vibrationPattern: LongArray): Builder {
            this.vibrationPattern = vibrationPattern
            return this
        }

        /**
         * Null means no color. fromPushNodeRemoteMessage passes null when parsing fails.
         */
        internal fun setLightColor(value: Int?): Builder {
            this.lightColor = value
            return this
        }

        internal fun setOngoing(value: Boolean): Builder {
            this.ongoing = value
            return this
        }


        internal fun setAutoCancel(value: Boolean): Builder {
            this.autoCancel = value
            return this
        }

        /**
         * setNotificationChannel copies this value into the channel's lockscreenVisibility, so
         * call this first.
         */
        internal fun setVisibility(value: Int): Builder {
            this.visibility = value
            return this
        }

        internal fun setNotificationChannelName(value: String): Builder {
            this.notificationChannelName = value
            return this
        }

        /**
         * value is a RingtoneManager type constant such as TYPE_NOTIFICATION, resolved to that
         * type's default URI. This sets only the notification's soundUri, not the channel's sound.
         */
        internal fun setSound(value: Int): Builder {
            this.soundUri = RingtoneManager.getDefaultUri(value)
            return this
        }

        /**
         * NotificationChannel exists only from Android O (API 26).
         */
        @RequiresApi(Build.VERSION_CODES.O)
        internal fun setNotificationChannel(
            id: String,
            name: String,
            description: String,
            importance: Int = NotificationManager.IMPORTANCE_DEFAULT,
            enableLights: Boolean,
            lightColor: Int?,
            enableVibration: Boolean,
            bypassDND: Boolean,
            vibrationPattern: LongArray,
            soundUri: Uri?,
        ): Builder {
            // An empty id falls back to DEFAULT_NOTIFICATION_CHANNEL_ID, "others". The channel
            // name is used as given.
            val channel = NotificationChannel(
                id.ifEmpty { DEFAULT_NOTIFICATION_CHANNEL_ID },
                name,
                importance
            )
            // Replaces any previous channel entirely, so settings from an earlier call do not
            // carry over.
            this.notificationChannel = channel
            this.notificationChannel.description = description
            this.notificationChannel.enableLights(enableLights)
            // A null color leaves the channel's own default light color, even when enableLights is
            // true.
            if (lightColor != null) {
                this.notificationChannel.lightColor = lightColor
            }
            this.notificationChannel.enableVibration(enableVibration)
            // The pattern is applied only when vibration is enabled; otherwise the argument is
            // ignored.
            if (enableVibration) {
                this.notificationChannel.vibrationPattern = vibrationPattern
            }
            // Without a URI the channel keeps the system's default sound setup. With one, the
            // sound is tagged for notification usage.
            if (soundUri != null) {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                this.notificationChannel.setSound(soundUri, audioAttributes)
            }
            this.notificationChannel.lockscreenVisibility = visibility
            this.notificationChannel.setBypassDnd(bypassDND)
            return this
        }

        /**
         * Copies the current fields without validation. A builder can still be changed and built
         * again, which gives an independent result apart from shared references such as the
         * vibration array and channel.
         */
        internal fun build(
        ): PushNodeNotification {
            return PushNodeNotification(
                isTest = this.isTest,
                notificationId = this.notificationId,
                remoteMessage = this.remoteMessage,
                tag = this.tag,
                autoCancel = this.autoCancel,
                ongoing = this.ongoing,
                notificationChannelName = this.notificationChannelName,
                threadId = this.threadId,
                title = this.title,
                content = this.content,
                ticker = this.ticker,
                whenMillis = this.whenMillis,
                receivedAt = this.receivedAt,
                smallIconResId = this.smallIconResId,
                largeIconResId = this.largeIconResId,
                largeIconUrl = this.largeIconUrl,
                picture = this.picture,
                lightColor = this.lightColor,
                soundUri = this.soundUri,
                user = this.user,
                visibility = this.visibility,
                notificationChannel = this.notificationChannel,
                priorityImportance = this.priorityImportance,
                vibrationPattern = this.vibrationPattern,
            )
        }

        /**
         * Compares applicationContext and the builder state except isTest, ticker and lightColor.
         * Builders differing only in those three compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Builder

            if (applicationContext != other.applicationContext) return false
            if (remoteMessage != other.remoteMessage) return false
            if (notificationId != other.notificationId) return false
            if (tag != other.tag) return false
            if (autoCancel != other.autoCancel) return false
            if (ongoing != other.ongoing) return false
            if (notificationChannelName != other.notificationChannelName) return false
            if (threadId != other.threadId) return false
            if (title != other.title) return false
            if (content != other.content) return false
            if (whenMillis != other.whenMillis) return false
            if (receivedAt != other.receivedAt) return false
            if (smallIconResId != other.smallIconResId) return false
            if (largeIconResId != other.largeIconResId) return false
            if (largeIconUrl != other.largeIconUrl) return false
            if (picture != other.picture) return false
            if (soundUri != other.soundUri) return false
            if (user != other.user) return false
            if (visibility != other.visibility) return false
            if (notificationChannel != other.notificationChannel) return false
            if (priorityImportance != other.priorityImportance) return false
            // LongArray equality with != compares references, so contentEquals is used to compare
            // the values.
            if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false

            return true
        }

        /**
         * Uses the fields equals compares, except remoteMessage. Hashing a subset still gives
         * equal builders equal hashes.
         */
        override fun hashCode(): Int {
            var result = applicationContext.hashCode()
            result = 31 * result + notificationId
            result = 31 * result + (tag?.hashCode() ?: 0)
            result = 31 * result + autoCancel.hashCode()
            result = 31 * result + ongoing.hashCode()
            result = 31 * result + notificationChannelName.hashCode()
            result = 31 * result + (threadId?.hashCode() ?: 0)
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (content?.hashCode() ?: 0)
            result = 31 * result + whenMillis.hashCode()
            result = 31 * result + receivedAt.hashCode()
            result = 31 * result + (smallIconResId ?: 0)
            result = 31 * result + (largeIconResId ?: 0)
            result = 31 * result + (largeIconUrl?.hashCode() ?: 0)
            result = 31 * result + (picture?.hashCode() ?: 0)
            result = 31 * result + (soundUri?.hashCode() ?: 0)
            result = 31 * result + (user?.hashCode() ?: 0)
            result = 31 * result + visibility
            result = 31 * result + notificationChannel.hashCode()
            result = 31 * result + priorityImportance
            result = 31 * result + vibrationPattern.contentHashCode()
            return result
        }

        /**
         * notificationChannelName appears under the label groupId, which matters when searching
         * logs.
         */
        override fun toString(): String {
            return "Builder(applicationContext=$applicationContext, notificationId=$notificationId, tag=$tag, " +
                "autoCancel=$autoCancel, ongoing=$ongoing, groupId=$notificationChannelName, threadId=$threadId, " +
                "title=$title, content=$content, whenMillis=$whenMillis, receivedAt=$receivedAt, " +
                "smallIconResId=$smallIconResId, largeIconResId=$largeIconResId, largeIconUrl=$largeIconUrl, " +
                "picture=$picture, soundUri=$soundUri, user=$user, visibility=$visibility, " +
                "notificationChannel=$notificationChannel, priorityImportance=$priorityImportance, " +
                "vibrationPattern=${vibrationPattern.contentToString()})"
        }
    }

    /**
     * Only title and content decide whether the notification can be shown; the icons, picture and
     * channel are not checked.
     */
    internal fun canDisplay(): Boolean {
        return title.isNotNull() && content.isNotNull()
    }

    /**
     * Compares 20 properties, excluding isTest, remoteMessage, ticker and lightColor, so
     * notifications differing only in those count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PushNodeNotification

        if (notificationId != other.notificationId) return false
        if (tag != other.tag) return false
        if (autoCancel != other.autoCancel) return false
        if (ongoing != other.ongoing) return false
        if (notificationChannelName != other.notificationChannelName) return false
        if (threadId != other.threadId) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (whenMillis != other.whenMillis) return false
        if (receivedAt != other.receivedAt) return false
        if (smallIconResId != other.smallIconResId) return false
        if (largeIconResId != other.largeIconResId) return false
        if (largeIconUrl != other.largeIconUrl) return false
        if (picture != other.picture) return false
        if (soundUri != other.soundUri) return false
        if (user != other.user) return false
        if (visibility != other.visibility) return false
        if (notificationChannel != other.notificationChannel) return false
        if (priorityImportance != other.priorityImportance) return false
        if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false

        return true
    }

    /**
     * Hashes the same 20 properties equals compares, so equal notifications hash alike.
     * vibrationPattern is hashed by content to match contentEquals.
     */
    override fun hashCode(): Int {
        var result = notificationId
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + autoCancel.hashCode()
        result = 31 * result + ongoing.hashCode()
        result = 31 * result + notificationChannelName.hashCode()
        result = 31 * result + (threadId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + whenMillis.hashCode()
        result = 31 * result + receivedAt.hashCode()
        result = 31 * result + (smallIconResId ?: 0)
        result = 31 * result + (largeIconResId ?: 0)
        result = 31 * result + (largeIconUrl?.hashCode() ?: 0)
        result = 31 * result + (picture?.hashCode() ?: 0)
        result = 31 * result + (soundUri?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + visibility
        result = 31 * result + notificationChannel.hashCode()
        result = 31 * result + priorityImportance
        result = 31 * result + vibrationPattern.contentHashCode()
        return result
    }

    /**
     * As in the builder, notificationChannelName is printed under the label groupId, and the
     * vibration array is printed by its contents.
     */
    override fun toString(): String {
        return "PushNodeNotification(notificationId=$notificationId, tag=$tag, autoCancel=$autoCancel, " +
            "ongoing=$ongoing, groupId=$notificationChannelName, threadId=$threadId, title=$title, " +
            "content=$content, whenMillis=$whenMillis, receivedAt=$receivedAt, smallIconResId=$smallIconResId, " +
            "largeIconResId=$largeIconResId, largeIconUrl=$largeIconUrl, picture=$picture, soundUri=$soundUri, " +
            "user=$user, visibility=$visibility, notificationChannel=$notificationChannel, " +
            "priorityImportance=$priorityImportance, vibrationPattern=${vibrationPattern.contentToString()})"
    }

    /**
     * The id constant also serves as the class's default notificationChannelName, and it replaces
     * an empty id in setNotificationChannel.
     */
    companion object {
        const val DEFAULT_NOTIFICATION_CHANNEL_NAME = "default channel"
        const val DEFAULT_NOTIFICATION_CHANNEL_ID = "others"
    }
}
