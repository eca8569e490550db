package io.pushnode.android.exception

/**
 * Exception thrown when an attempt is made to access the PushNode network without Internet connection
 */
public class PushNodeNoInternetConnectionException constructor(
    message: String? = "No Internet connection!"
) : RuntimeException(message)
