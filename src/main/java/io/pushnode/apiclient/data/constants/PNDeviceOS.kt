/*
 * Lists device operating systems, each with the string used to name it. getFromName turns such a
 * string back into a constant, ignoring case. A null or unmatched string, "other" among them,
 * gives OTHER.
 */
package io.pushnode.apiclient.data.constants

import io.pushnode.apiclient.internal.extension.isNull

enum class PNDeviceOS(
    val type: String
) {
    OTHER("other"),
    ANDROID("android"),
    ANDROID_HUAWEI("androidHuawei"),
    IOS("iOS"),
    LINUX("linux"),
    MACOS("macos"),
    WINDOWS("windows");

    companion object {
        fun getFromName(type: String?): PNDeviceOS {
            return when {
                type.isNull() -> OTHER
                type.equals(ANDROID.type, true) -> ANDROID
                type.equals(ANDROID_HUAWEI.type, true) -> ANDROID_HUAWEI
                type.equals(IOS.type, true) -> IOS
                type.equals(LINUX.type, true) -> LINUX
                type.equals(MACOS.type, true) -> MACOS
                type.equals(WINDOWS.type, true) -> WINDOWS
                else -> OTHER
            }
        }

        fun getList(): List<PNDeviceOS> {
            return entries.toList()
        }

        /**
         * Gives the type strings, such as "androidHuawei", not the constant names, so each entry
         * parses back through getFromName.
         */
        fun getNamesList(): List<String> {
            return getList().map { it.type }
        }
    }
}
