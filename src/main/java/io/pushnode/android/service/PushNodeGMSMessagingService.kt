/*
 * Firebase messaging entry point that turns each incoming RemoteMessage into a
 * PushNodeRemoteMessage and broadcasts a DELIVERY action intent for it. Unless the message is
 * silent, it then builds and shows a PushNodeNotification. The class is open so an app can extend
 * it, and the token, deleted-message and sent callbacks only defer to FirebaseMessagingService.
 */
package io.pushnode.android.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.util.PushNodeNotificationIntentUtil
import io.pushnode.android.internal.util.PushNodeNotificationUtil
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

open class PushNodeGMSMessagingService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        println("PushNodeGMSMessagingService / onMessageReceived -> $message")
        try {
            val notification = PushNodeRemoteMessage.Builder()
                .fromGMSRemoteMessage(
                    remoteMessage = message
                )
                .build()
            // The DELIVERY broadcast goes out before display and is also sent for silent messages.
            this.sendBroadcast(
                PushNodeNotificationIntentUtil.getActionIntent(
                    applicationContext = this,
                    action = PNNotificationDeviceActionType.DELIVERY,
                    remoteMessage = notification
                )
            )
            if(!notification.isSilent)
                PushNodeNotificationUtil.show(
                    applicationContext = this.applicationContext,
                    notification = PushNodeNotification.Builder(
                        applicationContext = this.applicationContext
                    )
                        .fromPushNodeRemoteMessage(
                            remoteMessage = notification
                        )
                        .build()
                )
        }catch (e: Exception){
            // Any exception from conversion, broadcast or display is printed and swallowed, so a
            // failure in show still leaves the delivery broadcast sent.
            e.printStackTrace()
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

}
