/*
 * Turns a throwable's full printed stack trace, including its causes, into a String by printing
 * into an in-memory writer.
 */
package io.pushnode.android.internal.util

import java.io.PrintWriter
import java.io.StringWriter

object ExceptionUtil {
    fun getStackTrace(throwable: Throwable): String {
        val sw = StringWriter();
        throwable.printStackTrace(PrintWriter(sw, true));
        return sw.buffer.toString();
    }
}
