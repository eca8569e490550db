// Stand-in for Huawei Push's message service: a plain Android Service with the callbacks the SDK overrides.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class HmsMessageService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onMessageDelivered(msgId: String?, e: Exception?) {}

    open fun onDeletedMessages() {}

    open fun onMessageSent(msgId: String?) {}

    open fun onNewToken(token: String?) {}
}
