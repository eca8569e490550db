/*
 * Maps a Boolean to 1 or 0, directly or as a nullable Int.
 */
package io.pushnode.android.internal.extension

/**
 * Boolean -> Int(1 or 0)
 */
fun Boolean.toInt() = if (this) 1 else 0

fun Boolean.toIntOrNull(): Int? {
    return try {
        toInt()
    } catch (e: Exception) {
        null
    }
}
