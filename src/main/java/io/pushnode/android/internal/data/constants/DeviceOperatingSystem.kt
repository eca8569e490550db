package io.pushnode.android.internal.data.constants

/**
 * A constant storing possible device OS types
 *
 * @param type [String] name of the related OS
 */
internal enum class DeviceOperatingSystem(val type: String) {
    /**
     * The type strings are the values sent out, so renaming an entry is safe but changing a string
     * is not.
     */
    OTHER("other"),
    ANDROID("android"),
    IOS("iOS"),
    LINUX("linux"),
    MACOS("macos"),
    WINDOWS("windows")
}
