/*
 * Hashes UTF-8 strings into hex text, using a different hex style for each algorithm.
 */
package io.pushnode.android.internal.util

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class Hash {

    companion object {
        internal fun sha1(input: String): String {
            // Each byte becomes two uppercase hex digits, so a SHA-1 result is always 40
            // characters.
            return MessageDigest
                .getInstance("SHA-1")
                .digest(input.toByteArray(
                    StandardCharsets.UTF_8
                ))
                .joinToString(separator = "") {
                    "%02X".format(it)
                }
        }

        internal fun sha512(input: String): String {
            // Reading the digest as a positive BigInteger gives lowercase hex without leading
            // zeros, and padding to 128 restores the full 64-byte width.
            return BigInteger(
                1,
                MessageDigest
                    .getInstance("SHA-512")
                    .digest(input.toByteArray(
                        StandardCharsets.UTF_8
                    )))
                .toString(16)
                .padStart(128, '0')
        }
    }
}
