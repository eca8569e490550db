package io.pushnode.android.exception

import io.pushnode.android.constants.PushNodeErrorCode

/**
 * Exception thrown when an attempt is made to initialize the PushNode without Application ID
 */
public class PushNodeNoApplicationIdException(
    message: String? = "Application id not provided! Error code -> ${PushNodeErrorCode.INITIALIZATION_APPLICATION_ID.code}",
) : RuntimeException(message)
