/*
 * Holds one device-side action on a notification, with its ids, local hash, type and creation
 * time.
 */
package io.pushnode.android.internal.data.model

import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

class PushNodeNotificationAction(
    val localHash: String,
    val notificationId: String,
    val nanoId: String,
    val type: PNNotificationDeviceActionType,
    val createdAt: Long
)
