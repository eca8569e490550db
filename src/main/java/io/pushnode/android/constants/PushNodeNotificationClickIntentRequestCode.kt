/*
 * Maps a notification device action type to a distinct Int from 50 to 53, so each action gets its
 * own request code.
 */
package io.pushnode.android.constants

import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

object PushNodeNotificationClickIntentRequestCode {
    internal val ACTION_UNDEFINED = 50
    internal val ACTION_CLICK = 51
    internal val ACTION_DISMISS = 52
    internal val ACTION_DELIVERY = 53

    /**
     * A null action, or any enum value other than the three listed, returns ACTION_UNDEFINED,
     * which is 50.
     */
    internal fun getFromType(action: PNNotificationDeviceActionType?): Int {
        return when (action) {
            PNNotificationDeviceActionType.CLICK -> ACTION_CLICK
            PNNotificationDeviceActionType.DELIVERY -> ACTION_DELIVERY
            PNNotificationDeviceActionType.DISMISS -> ACTION_DISMISS
            else -> ACTION_UNDEFINED
        }
    }

}
