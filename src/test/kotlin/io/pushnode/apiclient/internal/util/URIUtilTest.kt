/*
 * Checks that appendParameters percent-encodes '+', '@', '&' and '=' inside values, so they stay
 * data in the raw query.
 */
package io.pushnode.apiclient.internal.util

import org.junit.Assert.assertEquals
import org.junit.Test

class URIUtilTest {

    @Test
    fun valuesKeepTheirAmpersandsEqualsAndPlusSigns() {
        val uri = URIUtil.appendParameters("https://api.example.test/v1/devices", mapOf("email" to "a+b@example.com", "name" to "R&D=1"))

        assertEquals("email=a%2Bb%40example.com&name=R%26D%3D1", uri.rawQuery)
    }
}
