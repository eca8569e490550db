/*
 * Gives each notification action on a device a numeric code, from CLICK at 4 down to DELIVERY at
 * 0. UNDEFINED, at -1, is the fallback. A value can be parsed from its code or from its constant
 * name, and anything not matched maps to UNDEFINED.
 */
package io.pushnode.apiclient.data.constants

enum class PNNotificationDeviceActionType(val type: Int) {
    CLICK(4),
    DISMISS(3),
    SENT(2),
    NO_DELIVERY(1),
    DELIVERY(0),
    UNDEFINED(-1);

    companion object {
        /**
         * Compares the code with each constant's number, so 3 gives DISMISS. Null, -1, or an
         * unlisted code such as 5 all give UNDEFINED.
         */
        fun getFromValue(type: Int?): PNNotificationDeviceActionType {
            return when (type) {
                CLICK.type -> PNNotificationDeviceActionType.CLICK
                DISMISS.type -> PNNotificationDeviceActionType.DISMISS
                DELIVERY.type -> PNNotificationDeviceActionType.DELIVERY
                SENT.type -> PNNotificationDeviceActionType.SENT
                NO_DELIVERY.type -> PNNotificationDeviceActionType.NO_DELIVERY
                else -> PNNotificationDeviceActionType.UNDEFINED
            }
        }

        /**
         * Name matching ignores case. For a null name the safe call gives null, which is not equal
         * to true, so null ends in UNDEFINED. "UNDEFINED" has no branch of its own, yet still
         * reaches UNDEFINED through else.
         */
        fun getFromName(name: String?): PNNotificationDeviceActionType {
            return when {
                name?.equals("CLICK", true) == true -> PNNotificationDeviceActionType.CLICK
                name?.equals("DISMISS", true) == true -> PNNotificationDeviceActionType.DISMISS
                name?.equals("NO_DELIVERY", true) == true -> PNNotificationDeviceActionType.NO_DELIVERY
                name?.equals("SENT", true) == true -> PNNotificationDeviceActionType.SENT
                name?.equals("DELIVERY", true) == true -> PNNotificationDeviceActionType.DELIVERY
                else -> PNNotificationDeviceActionType.UNDEFINED
            }
        }

        fun getList(): List<PNNotificationDeviceActionType> {
            return PNNotificationDeviceActionType.entries.toList()
        }

        /**
         * Includes "UNDEFINED". It still parses back correctly through getFromName's fallback.
         */
        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }
    }
}
