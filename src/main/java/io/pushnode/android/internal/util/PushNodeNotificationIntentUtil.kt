/*
 * Builds the Intent and PendingIntent that deliver a notification action to
 * NotificationActionBroadcastReceiver. The overload that takes a notification passes on its remote
 * message and delegates. getActionPendingIntent wraps that intent, adding a per-notification data
 * URI and flags that depend on the Android version. Failures at either stage are printed and
 * returned as null, so callers must handle a missing intent.
 */
package io.pushnode.android.internal.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import io.pushnode.android.constants.PushNodeNotificationClickIntentRequestCode
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.internal.data.constants.PNExtras
import io.pushnode.android.internal.data.constants.PushNodeNotificationClickIntentAction
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.receiver.NotificationActionBroadcastReceiver
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

object PushNodeNotificationIntentUtil {

    internal fun getActionIntent(applicationContext: Context, action: PNNotificationDeviceActionType, pushNodeNotification: PushNodeNotification): Intent? {
        return getActionIntent(applicationContext, action, pushNodeNotification.remoteMessage);
    }

    internal fun getActionIntent(applicationContext: Context, action: PNNotificationDeviceActionType, remoteMessage: PushNodeRemoteMessage?): Intent? {
        return try {
            val intent = Intent(applicationContext, NotificationActionBroadcastReceiver::class.java);
            // The broadcast action comes from the action type; a type with no mapped action takes
            // the fallback given here instead of throwing.
            intent.setAction(PushNodeNotificationClickIntentAction.getActionFromType(action) ?: "");
            // The remote message travels as an extra and may be null.
            intent.putExtra(PNExtras.REMOTE_NOTIFICATION, remoteMessage);
            intent;
        }
        catch (exception: Exception) {
            exception.printStackTrace();
            null;
        }
    }

    internal fun getActionPendingIntent(applicationContext: Context, action: PNNotificationDeviceActionType, pushNodeNotification: PushNodeNotification): PendingIntent? {
        return try {
            // When the intent can be built, the data below joins tag and id after the pushnode
            // scheme; for example, tag chat and id 7 give chat/7.
            val intent = getActionIntent(applicationContext, action, pushNodeNotification) ?: return null;
            // Android compares an intent's data, so each shown notification gets its own PendingIntent.
            intent.setData(Uri.fromParts("pushnode", "${pushNodeNotification.tag}/${pushNodeNotification.notificationId}", null));
            // FLAG_IMMUTABLE is only added from Android M onward; FLAG_UPDATE_CURRENT makes a
            // matching existing PendingIntent take this intent's extras.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT;
            // The request code comes from the action type; the data above keeps notifications apart.
            PendingIntent.getBroadcast(applicationContext, PushNodeNotificationClickIntentRequestCode.getFromType(action), intent, flags);
        }
        catch (exception: Exception) {
            exception.printStackTrace();
            null;
        }
    }
}
