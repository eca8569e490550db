/*
 * Carries an optional message and, as a PNBaseException subtype, is an unchecked RuntimeException.
 */
package io.pushnode.apiclient.exception

class PNApiRequestHeadersException(message : String?) : PNBaseException(message)
