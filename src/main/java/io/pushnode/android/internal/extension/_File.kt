/*
 * Classifies files as image or video only by their case-insensitive extension, and computes a
 * SHA-1 digest of a file's bytes. Neither classifier opens the file, so a misnamed or missing file
 * is judged only by its name, and any exception yields false.
 */
package io.pushnode.android.internal.extension

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest

/**
 * Reads the file in 1 KB chunks until read() returns -1; a read of 0 bytes adds nothing to the
 * digest. The stream is closed afterwards, also when a read fails.
 */
private fun createSha1(file: File): ByteArray {
    val digest = MessageDigest.getInstance("SHA-1")

    FileInputStream(file).use { stream: InputStream ->
        var numRead: Int
        val buffer = ByteArray(1024)
        do {
            numRead = stream.read(buffer)
            if (numRead > 0) {
                digest.update(buffer, 0, numRead)
            }
        } while (numRead != -1)
    }

    return digest.digest()
}

/**
 * Matches png, jpg, jpeg, bmp or webp in any case: "photo.JPG" returns true, while "photo", with
 * an empty extension, returns false.
 */
fun File.isProbablyImage(): Boolean {
    return try {
        when {
            extension.equals("png", true) -> true
            extension.equals("jpg", true) -> true
            extension.equals("jpeg", true) -> true
            extension.equals("bmp", true) -> true
            extension.equals("webp", true) -> true
            else -> false
        }
    } catch (e: Exception) {
        false
    }
}

/**
 * Checks seven video extensions the same way; "clip.mp4.tmp" returns false because only the text
 * after the last dot counts.
 */
fun File.isProbablyVideo(): Boolean {
    return try {
        when {
            extension.equals("mov", true) -> true
            extension.equals("avi", true) -> true
            extension.equals("wmv", true) -> true
            extension.equals("mkv", true) -> true
            extension.equals("webm", true) -> true
            extension.equals("flv", true) -> true
            extension.equals("mp4", true) -> true
            else -> false
        }
    } catch (e: Exception) {
        false
    }
}
