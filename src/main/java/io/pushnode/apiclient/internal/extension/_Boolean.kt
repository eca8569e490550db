/*
 * Maps true to 1 and false to 0, with a nullable-typed wrapper.
 */
package io.pushnode.apiclient.internal.extension

fun Boolean.toInt(): Int = if(this) 1 else 0

fun Boolean.toIntOrNull() = kotlin.runCatching { toInt() }.getOrNull()
