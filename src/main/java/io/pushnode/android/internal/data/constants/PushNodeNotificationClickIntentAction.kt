/*
 * Maps notification click, dismiss and delivery events between Intent action strings and device
 * action types, in both directions.
 */
package io.pushnode.android.internal.data.constants

import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

/**
 * Intent actions for notification click, dismiss and delivery events.
 */
internal object PushNodeNotificationClickIntentAction {
    private val PREFIX = "io.pushnode.client"

    /**
     * For example, ACTION_CLICK is "io.pushnode.client.ACTION_CLICK".
     */
    internal val ACTION_CLICK = "$PREFIX.ACTION_CLICK"
    internal val ACTION_DISMISS = "$PREFIX.ACTION_DISMISS"
    internal val ACTION_DELIVERY = "$PREFIX.ACTION_DELIVERY"

    /**
     * A null or unknown action falls through to UNDEFINED, so every Intent gets a type.
     */
    internal fun getActionType(action: String?) = when (action) {
        ACTION_CLICK -> PNNotificationDeviceActionType.CLICK
        ACTION_DISMISS -> PNNotificationDeviceActionType.DISMISS
        ACTION_DELIVERY -> PNNotificationDeviceActionType.DELIVERY
        else -> PNNotificationDeviceActionType.UNDEFINED
    }

    /**
     * This is the reverse of getActionType; UNDEFINED or null yields null because no action string
     * exists for it.
     */
    internal fun getActionFromType(action: PNNotificationDeviceActionType?) = when (action) {
        PNNotificationDeviceActionType.CLICK -> ACTION_CLICK
        PNNotificationDeviceActionType.DELIVERY -> ACTION_DELIVERY
        PNNotificationDeviceActionType.DISMISS -> ACTION_DISMISS
        else -> null
    }
}
