/*
 * Treats any nonzero Int as true and zero as false, with a nullable-typed wrapper.
 */
package io.pushnode.apiclient.internal.extension

fun Int.toBoolean(): Boolean = this != 0

fun Int.toBooleanOrNull() = kotlin.runCatching { toBoolean() }.getOrNull()
