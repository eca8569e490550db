/*
 * Produces random integers and strings from one SecureRandom, created on first use, taking the
 * strong instance on API 26 and later.
 */
package io.pushnode.android.internal.util

import android.os.Build
import java.security.SecureRandom

internal object RandomGenerator {

    private val defaultAlphabet: CharArray by lazy {
        "_-0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
    }

    private val secureRandom: SecureRandom by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SecureRandom.getInstanceStrong()
        } else {
            SecureRandom()
        }
    }

    /**
     * Each character is drawn on its own from the alphabet, so a length of 8 gives 8 characters; a
     * length of zero or less, or an empty alphabet, returns an empty string.
     */
    private fun text(length: Int, alphabet: CharArray): String {
        if (length > 0 && alphabet.isNotEmpty()) {
            val str = StringBuilder()
            var index = 0
            do {
                str.append(alphabet[secureRandom.nextInt(alphabet.size)])
                index++
            } while (index < length)
            return str.toString()
        }
        return ""
    }

    /**
     * Returns 0 up to max minus 1; long, double and float only widen this same Int, so they share
     * that range.
     */
    internal fun integer(max: Int): Int = secureRandom.nextInt(max)
    internal fun long(max: Int): Long = integer(max = max).toLong()
    internal fun double(max: Int): Double = integer(max = max).toDouble()
    internal fun float(max: Int): Float = integer(max = max).toFloat()
    internal fun text(length: Int): String = text(length = length,  alphabet = defaultAlphabet)
}
