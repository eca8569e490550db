/*
 * Streams a file into a SHA-1 digest, and guesses image or video files from their extension alone.
 */
package io.pushnode.apiclient.internal.extension

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest

/**
 * The use block closes the stream even if reading throws.
 */
fun createSha1(file: File): ByteArray {
    MessageDigest.getInstance("SHA-1").apply {
        FileInputStream(file).use { stream: InputStream ->
            val buffer = ByteArray(1024)
            var length = 0
            // Read in chunks until end of stream
            while (length != -1) {
                length = stream.read(buffer)
                // read returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are digested.
                if (length > 0) update(buffer, 0, length)
            }
        }; return digest()
    }
}

/**
 * Matches the extension only, ignoring case: photo.JPG gives true, while a.tar.gz gives false
 * because only gz is checked.
 */
fun File.isProbablyImage(): Boolean = runCatching {
    extension.equals("png", true)
            || extension.equals("jpg", true)
            || extension.equals("jpeg", true)
            || extension.equals("bmp", true)
            || extension.equals("webp", true)
}
    .getOrNull() ?: false

fun File.isProbablyVideo(): Boolean = runCatching {
    extension.equals("mov", true)
            || extension.equals("avi", true)
            || extension.equals("wmv", true)
            || extension.equals("mkv", true)
            || extension.equals("webm", true)
            || extension.equals("flv", true)
            || extension.equals("mp4", true)
}
    .getOrNull() ?: false
