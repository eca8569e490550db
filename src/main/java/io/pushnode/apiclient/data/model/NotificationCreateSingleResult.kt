package io.pushnode.apiclient.data.model

/**
 * Notification create result.
 * @property success Is response successful
 * @property message Response message (description, error)
 * @property notificationId Id of the created notification
 * */
open class NotificationCreateSingleResult(
    val success: Boolean,
    val message: String?,
    val notificationId: String?
) {

    /**
     * Compares runtime classes, so this open class and a subclass are never equal even with the
     * same fields. Subclasses that add state need their own equals and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NotificationCreateSingleResult
        if (success != other.success) return false
        if (message != other.message) return false
        return notificationId == other.notificationId
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The notification id is printed under the label "data", not "notificationId".
        return "NotificationCreateSingleResult(success=$success, message=$message, data=$notificationId)"
    }
}
