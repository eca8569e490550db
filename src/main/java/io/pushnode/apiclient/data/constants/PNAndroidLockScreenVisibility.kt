/*
 * Lock-screen visibility values with integer codes, and a lookup from a code back to an entry.
 */
package io.pushnode.apiclient.data.constants

enum class PNAndroidLockScreenVisibility(
    val code: Int
) {
    PUBLIC(1),
    PRIVATE(0),
    SECRET(-1),
    UNDEFINED(-2)
    ;

    companion object {

        /**
         * Codes 1, 0 and -1 match by value; null and every other code, such as 5, give UNDEFINED,
         * and -2 also reaches UNDEFINED through the else branch.
         */
        fun getFrom(code: Int?): PNAndroidLockScreenVisibility {
            return when (code) {
                PUBLIC.code -> {
                    PUBLIC
                }
                PRIVATE.code -> {
                    PRIVATE
                }
                SECRET.code -> {
                    SECRET
                }
                else -> {
                    UNDEFINED
                }
            }
        }

        fun getList(): List<PNAndroidLockScreenVisibility> {
            return values().toList()
        }

        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }

    }
}
