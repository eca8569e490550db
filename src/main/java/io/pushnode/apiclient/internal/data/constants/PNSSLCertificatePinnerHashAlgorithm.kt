/*
 * Maps pin hash choices to MessageDigest algorithm strings.
 */
package io.pushnode.apiclient.internal.data.constants

internal enum class PNSSLCertificatePinnerHashAlgorithm(val hashAlgorithm: String) {
	SHA256("SHA-256"),
	SHA512("SHA-512");

	companion object {
		val list: List<PNSSLCertificatePinnerHashAlgorithm> get() = entries
		val namesList: List<String> get() = list.map { it.name }

		/**
		 * Matches the digest string, such as "sha-512", ignoring case rather than the enum name;
		 * null or unknown input returns null.
		 */
		fun getFromName(hashAlgorithm: String?): PNSSLCertificatePinnerHashAlgorithm? = when {
			hashAlgorithm.equals(SHA256.hashAlgorithm, true) -> SHA256
			hashAlgorithm.equals(SHA512.hashAlgorithm, true) -> SHA512
			else -> null
		}
	}
}
