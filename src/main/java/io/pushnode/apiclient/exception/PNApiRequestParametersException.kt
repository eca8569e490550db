/*
 * Message-only PNBaseException subtype, which makes it unchecked like every RuntimeException.
 */
package io.pushnode.apiclient.exception

class PNApiRequestParametersException(message : String?) : PNBaseException(message)
