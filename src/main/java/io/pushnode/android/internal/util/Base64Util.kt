/*
 * Converts strings to and from Base64 text without line breaks, returning null for null input or
 * when encoding or decoding throws.
 */
package io.pushnode.android.internal.util

import android.util.Base64

import io.pushnode.android.internal.extension.isNull

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

object Base64Util {
    fun encode(input: String?): String? {
        if (input.isNull()) return null
        return try {
            Base64.encodeToString(input!!.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
        } catch (e: java.lang.Exception) {
            println("Base64Util.encode / exception -> ${e.message}")
            null
        }
    }

    fun decode(input: String?, charset: Charset = StandardCharsets.UTF_8): String? {
        if (input.isNull()) return null
        return try {
            // The decoded bytes are read with the given charset, UTF-8 by default. Malformed
            // Base64 makes decode throw, which yields null.
            String(Base64.decode(input, Base64.NO_WRAP), charset)
        } catch (e: java.lang.Exception) {
            null
        }
    }
}
