package io.pushnode.apiclient.exception

/**
 * Exception class for API host identity verification failures.
 **/
class PNApiHostIdentityVerificationException(message : String?) : PNBaseException(message)
