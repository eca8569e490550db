/*
 * Gives each schedule state an integer code. getFrom maps a code back to its state, and UNKNOWN
 * (-2) is the fallback for null or unlisted codes.
 */
package io.pushnode.apiclient.data.constants

enum class PNNotificationScheduleState(val state: Int) {
    UNKNOWN(-2),

    INITIALIZING(0),
    IDLE(1),
    QUEUED(2),
    COMPLETED(3),
    CANCELLED(4);

    companion object {
        /**
         * Only 0 to 4 are matched. -2 itself, -1, null, or 7 all give UNKNOWN.
         */
        fun getFrom(state: Int?): PNNotificationScheduleState {
            return when (state) {
                INITIALIZING.state -> INITIALIZING
                IDLE.state -> IDLE
                QUEUED.state -> QUEUED
                COMPLETED.state -> COMPLETED
                CANCELLED.state -> CANCELLED
                else -> UNKNOWN
            }
        }

        fun getList(): List<PNNotificationScheduleState> {
            return PNNotificationScheduleState.entries.toList()
        }

        /**
         * Follows declaration order, giving [-2, 0, 1, 2, 3, 4].
         */
        fun getStateList(): List<Int> {
            return getList().map { it.state }
        }

        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }
    }
}
