package io.pushnode.apiclient.internal.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal object FileUtil {
    /**
     * The caller's stream is always closed, even on success, so it cannot be reused afterwards.
     * A failed copy reaches the caller.
     */
    fun copyFile(input: InputStream, targetLocation: File?) {
        var out: OutputStream? = null

        try {
            out = FileOutputStream(targetLocation)

            val buf = ByteArray(1024)

            var len: Int

            // Copies in 1024-byte chunks until read returns -1 or 0.
            while (input.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }

            input.close()
            out.close()
        } catch (e: Exception) {
            // Failures reach the caller; the streams are closed below.
            throw e
        } finally {
            input.close()
            out?.close()
        }
    }

    /**
     * A missing source or a failed read or write escapes as IOException.
     */
    @Throws(IOException::class)
    fun copyFile(sourceLocation: File?, targetLocation: File?) {
        var inputStream: InputStream? = null
        var out: OutputStream? = null

        try {
            inputStream = FileInputStream(sourceLocation)
            out = FileOutputStream(targetLocation)

            val buf = ByteArray(1024)

            var len: Int

            while (inputStream.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }

            inputStream.close()
            out.close()
        } catch (e: Exception) {
            // Failures reach the caller; the streams are closed below.
            throw e
        } finally {
            inputStream?.close()
            out?.close()
        }
    }
}
