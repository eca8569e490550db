/*
 * Holds five per-schedule notification counters: sent, not sent, delivered, clicked and dismissed.
 * Each counter can be null, and the class defines value equality, hashing and text output over all
 * five.
 */
package io.pushnode.apiclient.data.model

open class PNNotificationScheduleStats {
    /**
     * A counter starts at 0 when the no-argument constructor is used, but callers may later set it
     * to null.
     */
    open var sentCount: Int? = 0

    open var notSentCount: Int? = 0

    open var deliveredCount: Int? = 0

    open var clickedCount: Int? = 0

    open var dismissedCount: Int? = 0

    constructor()

    /**
     * The parameters put dismissedCount before clickedCount, which is not the order the fields are
     * declared in, so positional callers must follow this order.
     */
    constructor(
        sentCount: Int,
        notSentCount: Int,
        deliveredCount: Int,
        dismissedCount: Int,
        clickedCount: Int
    ) : this() {
        this.sentCount = sentCount
        this.notSentCount = notSentCount
        this.deliveredCount = deliveredCount
        this.clickedCount = clickedCount
        this.dismissedCount = dismissedCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Classes are compared exactly, so an instance of a subclass never equals a base instance
        // even when every counter matches.
        if (other?.javaClass != javaClass) return false

        other as PNNotificationScheduleStats

        if (sentCount != other.sentCount) return false
        if (notSentCount != other.notSentCount) return false
        if (deliveredCount != other.deliveredCount) return false
        if (clickedCount != other.clickedCount) return false
        if (dismissedCount != other.dismissedCount) return false

        return true
    }

    override fun hashCode(): Int {
        // A null counter hashes like 0, while equals still tells null and 0 apart. With all five
        // counters at 1, the result grows 1, 32, 993, 30784, 954305.
        var result = sentCount ?: 0
        result = 31 * result + (notSentCount ?: 0)
        result = 31 * result + (deliveredCount ?: 0)
        result = 31 * result + (clickedCount ?: 0)
        result = 31 * result + (dismissedCount ?: 0)
        return result
    }

    override fun toString(): String {
        return "PNNotificationScheduleStats(sentCount=$sentCount, notSentCount=$notSentCount, deliveredCount=$deliveredCount, clickedCount=$clickedCount, dismissedCount=$dismissedCount)"
    }
}
