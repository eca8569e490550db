/*
 * Handles broadcasts fired by notification actions. Inside goAsync it maps the intent action to an
 * action type and reads the serialized remote message from the extras. For non-test messages whose
 * type is known, it stores one action record in the local database and then passes the action to
 * PushNodeInternal. A missing context, intent or message ends processing without any error.
 */
package io.pushnode.android.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.internal.PushNodeInternal
import io.pushnode.android.internal.data.constants.PNExtras
import io.pushnode.android.internal.data.constants.PushNodeNotificationClickIntentAction
import io.pushnode.android.internal.data.constants.PushNodeSettingKey
import io.pushnode.android.internal.data.dataBase.PushNodeDataBaseAdapter
import io.pushnode.android.internal.data.model.PushNodeNotificationAction
import io.pushnode.android.internal.extension.goAsync
import io.pushnode.android.internal.util.LocalSessionGenerator
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

open class NotificationActionBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val notNullContext: Context = context ?: return
        val notNullIntent: Intent = intent ?: return
        goAsync {
            // Actions that don't match a known type come back as UNDEFINED, and the check below
            // filters those out.
            val data = PushNodeNotificationClickIntentAction.getActionType(notNullIntent.action)
            // From API 33 the typed getSerializableExtra overload is used, and older versions fall
            // back to the untyped call. The safe cast below covers both branches.
            val remoteNotification =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) notNullIntent.getSerializableExtra(
                    PNExtras.REMOTE_NOTIFICATION,
                    PushNodeRemoteMessage::class.java
                )
                else notNullIntent.getSerializableExtra(PNExtras.REMOTE_NOTIFICATION)
            val finalRemoteNotification =
                remoteNotification as? PushNodeRemoteMessage ?: return@goAsync

            // Test messages and UNDEFINED actions are neither stored nor forwarded.
            if (finalRemoteNotification.isTest || data == PNNotificationDeviceActionType.UNDEFINED) return@goAsync

            val dbAdapter = PushNodeDataBaseAdapter(notNullContext)
            // A fresh local id is made for each action record, so repeated clicks on the same
            // notification produce separate records.
            val sessionUniqueId = LocalSessionGenerator.generate()
            // If no device id setting is stored, the record gets an empty device id rather than
            // being skipped. The message's receivedAt is stored as the record's time.
            val notification =
                PushNodeNotificationAction(
                    sessionUniqueId,
                    finalRemoteNotification.notificationId,
                    dbAdapter.getSetting(PushNodeSettingKey.DEVICE_NANO_ID)?.value
                        ?: "",
                    data,
                    finalRemoteNotification.receivedAt
                )
            // The record is written before the internal callback, so it stays persisted even if
            // that callback throws.
            dbAdapter.insertNotificationActionList(listOf(notification))
            PushNodeInternal.onNotificationAction(
                action = data,
                notification = finalRemoteNotification
            )
        }
    }

    companion object {
        const val TAG = "NotificationActionBroadcastReceiver"
    }
}
