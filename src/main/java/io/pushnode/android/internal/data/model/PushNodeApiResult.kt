package io.pushnode.android.internal.data.model

/**
 * PushNode API 결과
 */
data class PushNodeApiResult(
    val success: Boolean,
    val message: String?,
    val data: Any?
)
