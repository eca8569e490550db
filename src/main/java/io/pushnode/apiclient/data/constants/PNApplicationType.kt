/*
 * Client platform kinds, each tied to an integer type code from 0 to 12. The companion converts
 * codes to entries. It also produces the full entry list, the lowercase name list, the code list
 * and a fixed mobile subset.
 */
package io.pushnode.apiclient.data.constants

enum class PNApplicationType(
    val type: Int
) {
    OTHER(0),
    MOBILE_ANDROID(1),
    MOBILE_ANDROID_HUAWEI(2),
    MOBILE_IOS(3),
    WEB_OPERA(4),
    WEB_GOOGLE_CHROME(5),
    WEB_DUCKDUCKGO(6),
    WEB_APPLE_SAFARI(7),
    WEB_FIREFOX(8),
    WEB_MICROSOFT_EDGE(9),
    DESKTOP_WINDOWS(10),
    DESKTOP_MACOS(11),
    DESKTOP_LINUX(12)
    ;

    companion object {

        /**
         * Codes 1 through 12 match their entry; 0, null and anything outside that range, for
         * example 13 or -1, fall to OTHER.
         */
        fun getFromValue(type: Int?): PNApplicationType {
            return when(type) {
                MOBILE_IOS.type -> {
                    MOBILE_IOS
                }
                MOBILE_ANDROID.type -> {
                    MOBILE_ANDROID
                }
                MOBILE_ANDROID_HUAWEI.type -> {
                    MOBILE_ANDROID_HUAWEI
                }
                WEB_OPERA.type -> {
                    WEB_OPERA
                }
                WEB_GOOGLE_CHROME.type -> {
                    WEB_GOOGLE_CHROME
                }
                WEB_DUCKDUCKGO.type -> {
                    WEB_DUCKDUCKGO
                }
                WEB_APPLE_SAFARI.type -> {
                    WEB_APPLE_SAFARI
                }
                WEB_FIREFOX.type -> {
                    WEB_FIREFOX
                }
                WEB_MICROSOFT_EDGE.type -> {
                    WEB_MICROSOFT_EDGE
                }
                DESKTOP_WINDOWS.type -> {
                    DESKTOP_WINDOWS
                }
                DESKTOP_MACOS.type -> {
                    DESKTOP_MACOS
                }
                DESKTOP_LINUX.type -> {
                    DESKTOP_LINUX
                }
                else -> {
                    OTHER
                }
            }
        }

        fun getList(): List<PNApplicationType> {
            return values().toList()
        }

        /**
         * Unlike the getNamesList helpers of the other constant enums, names here are lowercased,
         * so MOBILE_ANDROID_HUAWEI yields mobile_android_huawei.
         */
        fun getNameList(): List<String> {
            return getList().map { it.name.lowercase() }
        }

        /**
         * Codes follow declaration order, giving 0, 1, 2 up to 12.
         */
        fun getValueList(): List<Int> {
            return getList().map { it.type }
        }

        /**
         * Only these three entries count as mobile, so a new mobile entry must be added here as
         * well.
         */
        fun getMobileList(): List<PNApplicationType> {
            return listOf(
                MOBILE_ANDROID,
                MOBILE_ANDROID_HUAWEI,
                MOBILE_IOS
            )
        }

    }
}
