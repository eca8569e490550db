/*
 * Converts a string to and from URL-safe Base64 text without padding or line breaks, using UTF-8
 * on both sides, so feeding encode's output to decode gives the input back.
 */
package io.pushnode.android.internal.util

import android.util.Base64

import java.nio.charset.StandardCharsets

internal object SecretKeyEncoder {

    internal fun encode(input: String): String {
        val bytes = input.toByteArray(StandardCharsets.UTF_8)
        val encodedBytes = Base64.encode(
            bytes,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        return String(encodedBytes, StandardCharsets.UTF_8)
    }

    internal fun decode(input: String): String {
        // Empty input, and any input that Base64 rejects, yields an empty string rather than an
        // exception.
        return if (input.isNotEmpty()) {
            try {
                val bytes = input.toByteArray(StandardCharsets.UTF_8)
                val decodedBytes = Base64.decode(
                    bytes,
                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                )
                String(decodedBytes, StandardCharsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        } else {
            ""
        }
    }
}
