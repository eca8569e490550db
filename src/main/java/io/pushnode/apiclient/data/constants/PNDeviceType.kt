/*
 * Lists device form factors, each with a lowercase string. getFromName maps a string back to its
 * constant and falls back to OTHER.
 */
package io.pushnode.apiclient.data.constants

import io.pushnode.apiclient.internal.extension.isNull

enum class PNDeviceType(val type: String) {
    OTHER("other"),
    DESKTOP("desktop"),
    TABLET("tablet"),
    PHONE("phone"),
    LAPTOP("laptop"),
    SMARTWATCH("smartwatch");

    companion object {
        fun getFromName(type: String?): PNDeviceType {
            if (type.isNull()) return OTHER

            // Every type string is lowercase, so lowercasing the input makes the match
            // case-insensitive: "Phone" gives PHONE. "other" and any unknown value reach the else
            // branch and give OTHER.
            return when (type?.lowercase()) {
                DESKTOP.type -> { DESKTOP }
                TABLET.type -> { TABLET }
                PHONE.type -> { PHONE }
                LAPTOP.type -> { LAPTOP }
                SMARTWATCH.type -> { SMARTWATCH }
                else -> { OTHER }
            }
        }

        fun getList(): List<PNDeviceType> {
            return entries.toList()
        }

        fun getNamesList(): List<String> {
            return getList().map { it.type }
        }
    }
}
