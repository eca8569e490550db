/*
 * Huawei push entry point that follows the same steps as the Firebase service. Each received
 * RemoteMessage becomes a PushNodeRemoteMessage, a DELIVERY action intent is broadcast, and
 * non-silent messages are shown as a PushNodeNotification. The other overrides only call
 * HmsMessageService, and the class is open for subclassing.
 */
package io.pushnode.android.service

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.util.PushNodeNotificationIntentUtil
import io.pushnode.android.internal.util.PushNodeNotificationUtil
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

open class PushNodeHMSMessagingService: HmsMessageService() {

    override fun onMessageDelivered(msgId: String?, e: java.lang.Exception?) {
        super.onMessageDelivered(msgId, e)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Unlike the Firebase service there is no try/catch here: if conversion throws, nothing is
        // broadcast or shown and the exception leaves onMessageReceived.
        val notification = PushNodeRemoteMessage.Builder()
            .fromHMSRemoteMessage(
                remoteMessage = message
            )
            .build()
        // The delivery broadcast is sent before display, as in the Firebase service, so that
        // NotificationActionBroadcastReceiver stores and reports it.
        this.sendBroadcast(
            PushNodeNotificationIntentUtil.getActionIntent(
                applicationContext = this,
                action = PNNotificationDeviceActionType.DELIVERY,
                remoteMessage = notification
            )
        )
        // Silent messages end after the delivery broadcast and never reach
        // PushNodeNotificationUtil.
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
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
    }

    /**
     * The token is nullable in the Huawei signature and is passed to super unchanged.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
    }

}
