/*
 * Null-and-blank checks for optional strings, plus uppercasing only the first character using a
 * chosen locale.
 */
package io.pushnode.android.internal.extension

import java.util.Locale

fun String?.isNull() = this == null || isBlank() || length == 0
fun String?.isNotNull() = !isNull()
fun String.capitalized(locale: Locale = Locale.getDefault()): String {
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
}
