package io.pushnode.android.exception

import io.pushnode.android.constants.PushNodeErrorCode

/**
 * Exception thrown when an attempt is made to use the PushNode SDK before it has been initialized
 */
public class PushNodeInitializationException(
    message: String? = "Not initialized! Error code -> ${PushNodeErrorCode.INITIALIZATION_FIREBASE_PUSH_TOKEN.code}",
) : RuntimeException(message)
