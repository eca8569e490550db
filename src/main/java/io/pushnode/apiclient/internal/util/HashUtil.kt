/*
 * Hashes strings into lowercase hex digests. MD2 through SHA-512 go through commons-codec
 * DigestUtils, which encodes the input as UTF-8. The SHA3 family goes through the JDK
 * MessageDigest via handleSha.
 */
package io.pushnode.apiclient.internal.util

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object HashUtil {
    /**
     * An algorithm name that the JVM's providers don't offer comes out as an unchecked
     * IllegalArgumentException that wraps the NoSuchAlgorithmException.
     */
    private fun handleSha(algorithm: String, str: String): String {
        return try {
            val digest = MessageDigest.getInstance(algorithm)
            // str.toByteArray() is UTF-8, matching DigestUtils, so sha256 and sha3_256 hash the
            // same bytes for the same input.
            Hex.encodeHexString(digest.digest(str.toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalArgumentException(e)
        }
    }

    internal fun md2(input: String): String = DigestUtils.md2Hex(input)
    internal fun md5(input: String): String = DigestUtils.md5Hex(input)
    internal fun sha1(input: String): String = DigestUtils.sha1Hex(input)
    internal fun sha256(input: String): String = DigestUtils.sha256Hex(input)
    internal fun sha384(input: String): String = DigestUtils.sha384Hex(input)
    internal fun sha512(input: String): String = DigestUtils.sha512Hex(input)

    internal fun sha3_224(input: String) = handleSha("SHA3-224", input)
    internal fun sha3_256(input: String) = handleSha("SHA3-256", input)
    internal fun sha3_384(input: String) = handleSha("SHA3-384", input)
    internal fun sha3_512(input: String) = handleSha("SHA3-512", input)
}
