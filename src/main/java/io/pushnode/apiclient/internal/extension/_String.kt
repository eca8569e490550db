package io.pushnode.apiclient.internal.extension

/**
 * Returns true in case the specified string is either null, empty or blank
 * */
fun String?.isNull(): Boolean = this == null || isBlank() || isEmpty()

/**
 * Returns true in case the specified string contains at least one non-whitespace character
 * */
fun String?.isNotNull(): Boolean = !isNull()
