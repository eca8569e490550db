/*
 * Stores one key-value setting, stamped with the current epoch milliseconds by default.
 */
package io.pushnode.android.internal.data.model

class PushNodeSetting(
    val key: String,
    val value: String,
    val lastModifiedAt: Long = System.currentTimeMillis()
)
