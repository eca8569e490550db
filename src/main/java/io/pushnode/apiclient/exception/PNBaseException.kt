package io.pushnode.apiclient.exception

/**
 * Base class for all PushNode exceptions.
 * */
open class PNBaseException(message : String?) : RuntimeException(message)
