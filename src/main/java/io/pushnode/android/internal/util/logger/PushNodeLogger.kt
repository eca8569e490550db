/*
 * Sends SDK text to Android Log with a resolved tag. Both short overloads forward to the
 * three-argument log, which checks the shared logLevel, drops blank text, picks a tag and
 * dispatches.
 */
package io.pushnode.android.internal.util.logger

import android.util.Log
import io.pushnode.android.PushNode

internal object PushNodeLogger {

    private val defaultTag = "PushNodeLogger"

    internal var tag: String? = null
    internal var logLevel: PushNode.LogLevel = PushNode.LogLevel.NONE

    internal fun log(value: String) {
        log(
            this.tag,
            value,
            this.logLevel
        )
    }

    internal fun log(value: String, level: PushNode.LogLevel) {
        log(
            this.tag,
            value,
            level
        )
    }

    internal fun log(
        tag: String? = null,
        value: String,
        level: PushNode.LogLevel = PushNode.LogLevel.NONE
    ) {
        // Any logLevel but NONE enables output; the per-call level only picks Log.d or Log.e and
        // does not act as a threshold.
        if (this.logLevel == PushNode.LogLevel.NONE) return
        if (value.trim().isEmpty()) return
        val fixedTag = if (tag.isNullOrEmpty()) {
            if (this.tag.isNullOrEmpty()) {
                defaultTag
            } else {
                this.tag
            }
        } else {
            tag
        }
        // Any level besides DEBUG and ERROR writes nothing.
        when (level) {
            PushNode.LogLevel.DEBUG -> {
                Log.d(fixedTag, value)
            }
            PushNode.LogLevel.ERROR -> {
                Log.e(fixedTag, value)
            }
            else -> {
            }
        }
    }
}
