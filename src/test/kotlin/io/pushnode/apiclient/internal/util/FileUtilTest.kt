/*
 * Checks that both FileUtil.copyFile overloads throw IOException to the caller: one with a missing
 * source, and one with a target inside a folder that does not exist.
 */
package io.pushnode.apiclient.internal.util

import java.io.File
import java.io.IOException
import org.junit.Assert.assertThrows
import org.junit.Test

class FileUtilTest {

    @Test
    fun failedCopiesReachTheCaller() {
        val directory = File.createTempFile("copy", "").also { it.delete() }

        assertThrows(IOException::class.java) { FileUtil.copyFile(File(directory, "missing"), File.createTempFile("target", "")) }
        assertThrows(IOException::class.java) { FileUtil.copyFile("data".byteInputStream(), File(directory, "target")) }
    }
}
