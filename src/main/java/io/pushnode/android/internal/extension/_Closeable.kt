package io.pushnode.android.internal.extension

import java.io.Closeable
import org.apache.commons.io.IOUtils

/**
 * Closes and ignores any failure to do so.
 */
internal fun Closeable.closeQuietly() = IOUtils.closeQuietly(this)
