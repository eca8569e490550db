/*
 * Holds one notification-device action as four mutable fields: notification id, device id, action
 * type and creation time. Equality, hashing and text output all use these same four fields.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

/**
 * The public no-argument constructor leaves the defaults: empty ids, UNDEFINED type and zero time.
 * Code outside the module can only fill the fields by setting them afterwards.
 */
open class PNNotificationDeviceAction() {
    // Fields
    open var notificationId: String = ""
    open var deviceNanoId: String = ""
    open var type: PNNotificationDeviceActionType = PNNotificationDeviceActionType.UNDEFINED
    open var createdAt: Long = 0

    // Constructor
    internal constructor(
        deviceNanoId: String,
        notificationId: String,
        type: PNNotificationDeviceActionType,
        createdAt: Long
    ):this() {
        // The parameters take deviceNanoId before notificationId, so positional callers must
        // follow that order.
        this.notificationId = notificationId
        this.deviceNanoId = deviceNanoId
        this.type = type
        this.createdAt = createdAt
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the exact runtime classes are compared, a subclass instance never equals a base
        // instance, even when all four fields match.
        if (javaClass != other?.javaClass) return false

        other as PNNotificationDeviceAction

        if (notificationId != other.notificationId) return false
        if (deviceNanoId != other.deviceNanoId) return false
        if (type != other.type) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    /**
     * This hashes the same fields that equals compares. Since those fields are mutable, changing
     * one after insertion into a hashed collection leaves the entry under its old hash.
     */
    override fun hashCode(): Int {
        var result = notificationId.hashCode()
        result = 31 * result + deviceNanoId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "PNNotificationDeviceAction(notificationId='$notificationId', deviceNanoId='$deviceNanoId', type=$type, createdAt=$createdAt)"
    }
}
