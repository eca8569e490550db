/*
 * Compares SSL public-key pins for a URL's host and builds pins from a server's certificate chain.
 * validate first checks that both pin lists hold the same number of entries for that host. It then
 * compares only the pin sets of the first matching entry in each list, ignoring order and case.
 * parseCertificatesToPins hashes each certificate's public key into a pin string and tags the
 * result with the URL's host. This gives objects that validate can compare with stored pins.
 */
package io.pushnode.apiclient.internal.util

import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.isNull
import java.net.URL
import java.security.cert.Certificate
import java.security.cert.X509Certificate

internal object PNSSLCertificatePinner {
    private const val TAG = "PNSSLCertificatePinner"

    internal fun validate(
        url: String,
        correctCerts: Array<PNSSLCertificatePin>,
        certs: Array<PNSSLCertificatePin>
    ): Boolean {
        return validate(
            url,
            correctCerts.toList(),
            certs.toList(),
        )
    }

    internal fun validate(
        url: String,
        correctCerts: List<PNSSLCertificatePin>,
        certs: List<PNSSLCertificatePin>
    ): Boolean {
        if (url.isNull()) {
            return false
        }

        if (correctCerts.isEmpty()) {
            return false
        }

        if (certs.isEmpty()) {
            return false
        }

        // URL(url) throws MalformedURLException for an unparseable url. The host is then matched
        // case-insensitively against each pin's host.
        val host = URL(url).host

        val certsCorrectByHost = correctCerts.filter {
            it.host.equals(host, true)
        }

        if (certsCorrectByHost.isEmpty()) {
            return false
        }

        val certsTestByHost = certs.filter {
            it.host.equals(host, true)
        }

        if (certsTestByHost.isEmpty()) {
            return false
        }

        // The counts must match: two expected entries for the host but one observed entry returns
        // false here.
        if (certsCorrectByHost.size != certsTestByHost.size) {
            return false
        }

        val testCertByHost = certs.firstOrNull {
            it.host.equals(host, true)
        } ?: return false

        val correctCertByHost = correctCerts.firstOrNull {
            it.host.equals(testCertByHost.host, true)
        } ?: return false

        if (testCertByHost.pins.size != correctCertByHost.pins.size) {
            return false
        }

        // Sorting and then joining makes the comparison independent of order: pins [b, a] and [a,
        // b] both become "a,b".
        val testCertPinsSortedStr = testCertByHost.pins.sorted().joinToString(",")
        val certsCorrectPinsSortedStr = correctCertByHost.pins.sorted().joinToString(",")

        if (!testCertPinsSortedStr.equals(certsCorrectPinsSortedStr, true)) {
            return false
        }

        return true
    }

    internal fun parseCertificatesToPins(
        url: String,
        certs: Array<Certificate>?
    ): PNSSLCertificatePin? {
        if (url.isNull()) {
            return null
        }

        if (certs == null || certs.isEmpty()) {
            return null
        }

        val certKeyHashes = mutableListOf<String>()

        certs.forEach { cert ->
            val publicKeyEncoded = (cert as? X509Certificate)?.publicKey?.encoded ?: byteArrayOf()
            val publicKeyEncodedStr = publicKeyEncoded.toString(Charsets.UTF_8)
            val encodeKeyToBase64 = Base64Util.encode(publicKeyEncodedStr)
            val certKeyHash = HashUtil.sha256(encodeKeyToBase64!!).trim()

            certKeyHashes.add(certKeyHash)
        }

        val host = URL(url).host

        return PNSSLCertificatePin(host.trim(), certKeyHashes.toTypedArray())
    }
}
