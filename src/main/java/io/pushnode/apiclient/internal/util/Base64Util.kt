/*
 * Converts strings to and from Base64 text with commons-codec. A null input, or a codec failure,
 * gives null instead of an exception.
 */
package io.pushnode.apiclient.internal.util

import io.pushnode.apiclient.internal.extension.isNull
import org.apache.commons.codec.binary.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

internal object Base64Util {
    internal fun encode(input: String?): String? {
        if (input.isNull()) {
            return null
        }

        return try {
            // Kotlin's toByteArray encodes the text as UTF-8, so decode with its UTF-8 default
            // reverses this.
            Base64.encodeBase64String(input!!.toByteArray())
        } catch (e: Exception) {
            println("Base64Util.encode / exception -> ${e.message}")

            null
        }
    }

    internal fun decode(input: String?, charset: Charset = StandardCharsets.UTF_8): String? {
        if (input.isNull()) {
            return null
        }

        return try {
            // The charset parameter lets callers read decoded bytes that are not UTF-8 text.
            String(Base64.decodeBase64(input), charset)
        } catch (e: Exception) {
            null
        }
    }
}
