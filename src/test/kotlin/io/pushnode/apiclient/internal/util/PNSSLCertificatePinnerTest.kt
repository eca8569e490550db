/*
 * Tests PNSSLCertificatePinner.validate on pin lists for one host. It must accept the same pins in
 * another order or letter case, including a host in another case. It must refuse different pins,
 * an extra pin or an empty list. It also checks that the hash algorithm lookup ignores case.
 */
package io.pushnode.apiclient.internal.util

import io.pushnode.apiclient.internal.data.constants.PNSSLCertificatePinnerHashAlgorithm
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PNSSLCertificatePinnerTest {

    private val url = "https://api.example.test/v1/devices"

    private fun pins(host: String, vararg pins: String) = listOf(PNSSLCertificatePin(host, arrayOf(*pins)))

    @Test
    fun pinsMatchWhateverTheirOrderAndCase() {
        assertTrue(PNSSLCertificatePinner.validate(url, pins("api.example.test", "aa", "bb"), pins("API.example.test", "bb", "aa")))
        assertTrue(PNSSLCertificatePinner.validate(url, pins("api.example.test", "ab12"), pins("api.example.test", "AB12")))
    }

    @Test
    fun otherPinsOrAnotherCountFail() {
        assertFalse(PNSSLCertificatePinner.validate(url, pins("api.example.test", "aa"), pins("api.example.test", "cc")))
        // A subset is not enough: the pin counts must be equal.
        assertFalse(PNSSLCertificatePinner.validate(url, pins("api.example.test", "aa"), pins("api.example.test", "aa", "bb")))
        // An empty second list must fail rather than match because there is nothing to compare.
        assertFalse(PNSSLCertificatePinner.validate(url, pins("api.example.test", "aa"), emptyList()))
    }

    @Test
    fun hashAlgorithmIsFoundWhateverItsCase() {
        assertEquals(PNSSLCertificatePinnerHashAlgorithm.SHA256, PNSSLCertificatePinnerHashAlgorithm.getFromName("sha-256"))
    }
}
