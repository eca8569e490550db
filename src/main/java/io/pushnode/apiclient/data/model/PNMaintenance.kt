package io.pushnode.apiclient.data.model

/**
 * A maintenance window, given both as text and in epoch milliseconds.
 */
data class PNMaintenance(
    val startAt: String,
    val startAtMillis: Long,
    val endAt: String,
    val endAtMillis: Long
)
