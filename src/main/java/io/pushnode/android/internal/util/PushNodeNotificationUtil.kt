/*
 * Wraps the system NotificationManager to post, replace and cancel notifications, and turns a
 * PushNodeNotification model into a built notification. Each call looks the manager up again
 * through getNotificationManager, and does nothing or returns false when the system service is not
 * a NotificationManager. The model-based show checks the app-level notification switch first, then
 * the model's own canDisplay. It then applies either channel settings or pre-O sound and light
 * settings, adds content, click and dismiss intents and an expanded style, and posts the result.
 * The other show overloads post an already-built Notification, with or without a tag.
 */
package io.pushnode.android.internal.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import io.pushnode.android.client.R
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.extension.isNotNull
import io.pushnode.android.internal.util.logger.PushNodeLogger
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

internal object PushNodeNotificationUtil {

    /**
     * Returns null rather than casting when the service lookup yields anything other than a
     * NotificationManager, so callers chain with ?. and skip silently.
     */
    private fun getNotificationManager(applicationContext: Context): NotificationManager? {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
        if (notificationManager is NotificationManager) {
            return notificationManager
        }
        return null
    }

    internal fun cancelAll(applicationContext: Context) {
        getNotificationManager(applicationContext)?.cancelAll()
    }

    internal fun cancel(applicationContext: Context, notificationId: Int) {
        getNotificationManager(applicationContext)?.cancel(notificationId)
    }

    /**
     * The tag and the id must both match the pair used when posting, or nothing is removed.
     */
    internal fun cancel(applicationContext: Context, tag: String, notificationId: Int) {
        getNotificationManager(applicationContext)?.cancel(tag, notificationId)
    }

    /**
     * Reads the user-level notifications switch through the compat wrapper; the model-based show
     * uses it as its first gate.
     */
    internal fun areNotificationsEnabled(applicationContext: Context): Boolean {
        return NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
    }

    /**
     * Returns true only when, on API 23 or later, the posted id is found among the active
     * notifications; a disabled switch, a model that cannot display, a missing manager or an older
     * device all give false.
     */
    @SuppressLint("LaunchActivityFromNotification")
    internal fun show(
        applicationContext: Context,
        notification: PushNodeNotification
    ): Boolean {
        if (!areNotificationsEnabled(applicationContext)) {
            PushNodeLogger.log("Notification's not enabled!'")
            return false
        }
        if (notification.canDisplay()) {
            getNotificationManager(applicationContext)?.let {
                // The builder gets the model's channel name as its channel argument; on O and
                // later the real channel id replaces it right after the channel is registered.
                val notificationBuilder =
                    NotificationCompat.Builder(applicationContext, notification.notificationChannelName)
                // From O on, sound, lights, vibration and importance belong to the channel, so
                // only the channel is registered; below O these settings, plus visibility, go on
                // the builder directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.createNotificationChannel(notification.notificationChannel)
                    notificationBuilder.setChannelId(notification.notificationChannel.id)
                } else {
                    // Any exception from setLights is swallowed so a bad color cannot stop the
                    // post; 500 and 500 are the on and off times in milliseconds.
                    notification.lightColor?.let { light ->
                        try {
                            notificationBuilder.setLights(light, 500, 500)
                        } catch (ignored: Exception) {
                        }
                    }
                    notificationBuilder.priority = notification.priorityImportance
                    notificationBuilder.setVisibility(notification.visibility)
                    notificationBuilder.setVibrate(notification.vibrationPattern)
                    notification.soundUri?.let { soundUri ->
                        notificationBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                    }
                }
                notificationBuilder.setAutoCancel(notification.autoCancel)
                notificationBuilder.setOngoing(notification.ongoing)
                notificationBuilder.setWhen(notification.whenMillis)
                // whenMillis is stored on the notification, but its timestamp is hidden.
                notificationBuilder.setShowWhen(false)
                if (notification.ticker.isNotNull()) {
                    notificationBuilder.setTicker(notification.ticker)
                }
                // Notifications that share a threadId end up in the same group.
                notificationBuilder.setGroup(notification.threadId)
                notification.smallIconResId?.let(notificationBuilder::setSmallIcon)
                // The accent color comes from the library's own resource, not from the model.
                notificationBuilder.color = ContextCompat.getColor(applicationContext, R.color.pushnode_notification_primary)
                // Both intents come from PushNodeNotificationIntentUtil for the same model, with
                // action type CLICK for a tap and DISMISS for a swipe away.
                notificationBuilder.setContentIntent(
                    PushNodeNotificationIntentUtil.getActionPendingIntent(
                        applicationContext,
                        PNNotificationDeviceActionType.CLICK,
                        notification
                    )
                )
                notificationBuilder.setDeleteIntent(
                    PushNodeNotificationIntentUtil.getActionPendingIntent(
                        applicationContext,
                        PNNotificationDeviceActionType.DISMISS,
                        notification
                    )
                )
                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setContentTitle(notification.title)
                notificationBuilder.setContentText(notification.content)
                // With a picture, the expanded view shows the image with the content as its
                // summary; without one, it shows the full content text under the title.
                if (notification.picture != null) {
                    notificationBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(notification.title)
                            .setSummaryText(notification.content)
                            .bigPicture(notification.picture)
                    )
                } else {
                    notificationBuilder.setStyle(
                        NotificationCompat.BigTextStyle().also {
                            it.bigText(notification.content)
                            it.setBigContentTitle(notification.title)
                        }
                    )
                }
                // Cancelling by id alone clears an earlier untagged post with this id; notify then
                // posts under the model's tag and id.
                it.cancel(notification.notificationId)
                it.notify(
                    notification.tag,
                    notification.notificationId,
                    notificationBuilder.build()
                )
                // activeNotifications needs API 23, and the match is by id only, so a notification
                // with the same id but another tag also counts as shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Shown only if the system now lists it among the active notifications
                    val isShown = it.activeNotifications
                        ?.any { statusBarNotification -> statusBarNotification.id == notification.notificationId }
                        ?: false
                    return isShown
                } else {
                    return false
                }
            } ?: run {
                return false
            }
        } else {
            PushNodeLogger.log("Notification cant be displayed!")
            return false
        }
    }

    /**
     * A later post with the same tag and id replaces this one, and cancel with that pair removes
     * it.
     */
    internal fun show(
        applicationContext: Context,
        tag: String,
        notificationId: Int,
        notification: Notification
    ) {
        getNotificationManager(applicationContext)?.notify(tag, notificationId, notification)
    }

    /**
     * Untagged variant, matched by the cancel overload that takes only an id.
     */
    internal fun show(
        applicationContext: Context,
        notificationId: Int,
        notification: Notification
    ) {
        getNotificationManager(applicationContext)?.notify(notificationId, notification)
    }
}
