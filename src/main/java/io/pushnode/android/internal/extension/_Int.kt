/*
 * Maps an Int to a Boolean: zero is false, and any other value is true.
 */
package io.pushnode.android.internal.extension

/**
 * Int(1 or 0) -> Boolean
 */
fun Int.toBoolean(): Boolean = this != 0

fun Int.toBooleanOrNull(): Boolean? {
    return try {
        toBoolean()
    } catch (e: Exception) {
        null
    }
}
