/*
 * Pairs a host with its pin strings. Equality, hash and text are overridden so the array is
 * compared and printed by content; the generated data class versions would use the array
 * reference.
 */
package io.pushnode.apiclient.internal.data.model

data class PNSSLCertificatePin(
	val host: String,
	val pins: Array<String>
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		other as PNSSLCertificatePin
		if (host != other.host) return false
		if (!pins.contentEquals(other.pins)) return false
		return true
	}

	override fun hashCode(): Int {
		var result = host.hashCode()
		result = 31 * result + pins.contentHashCode()
		return result
	}

	override fun toString(): String {
		return "PNSSLCertificate(host='$host', pins=${pins.contentToString()})"
	}
}
