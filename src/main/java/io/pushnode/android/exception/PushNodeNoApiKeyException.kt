package io.pushnode.android.exception

import io.pushnode.android.constants.PushNodeErrorCode

/**
 * Exception thrown when an attempt is made to initialize the PushNode without API key
 */
public class PushNodeNoApiKeyException(
    message: String? = "Api Key id not provided! Error code -> ${PushNodeErrorCode.INITIALIZATION_API_KEY.code}",
) : RuntimeException(message)
