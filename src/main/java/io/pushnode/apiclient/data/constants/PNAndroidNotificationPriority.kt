/*
 * Notification priority values with integer codes, plus helpers for code lookup and name listing.
 */
package io.pushnode.apiclient.data.constants

enum class PNAndroidNotificationPriority(
    val priority: Int
) {
    HIGH(1),
    NORMAL(0),
    INDEFINITE(-1),
    ;

    companion object {

        /**
         * There is no separate unknown entry: null or an unmatched code such as 2 returns
         * INDEFINITE, the same result as -1.
         */
        fun getFrom(priority: Int?): PNAndroidNotificationPriority {
            return when(priority) {
                NORMAL.priority -> {
                    NORMAL
                }
                INDEFINITE.priority -> {
                    INDEFINITE
                }
                HIGH.priority -> {
                    HIGH
                }
                else -> {
                    INDEFINITE
                }
            }
        }

        fun getList(): List<PNAndroidNotificationPriority> {
            return values().toList()
        }

        /**
         * Names come out in declaration order: HIGH, NORMAL, INDEFINITE.
         */
        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }

    }
}
