package io.pushnode.apiclient

import io.pushnode.StandIn
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.exception.PNApiHostIdentityVerificationException
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HostIdentityTest {

    @Test
    fun callIsRefusedBeforeSendingWhenNoPinMatchesTheHost() {
        // The server publishes pins for "localhost"; reached as 127.0.0.1, no pin matches.
        val server = StandIn.start("127.0.0.1")
        val client = PushNodeApiClient(StandIn.ACCOUNT, StandIn.APP_ID, StandIn.API_KEY)

        // The second call comes while the pins loaded by the first are still fresh.
        repeat(2) {
            assertThrows(PNApiHostIdentityVerificationException::class.java) {
                client.deviceCreateOrUpdate(null, PNDeviceType.PHONE, null, null, PNDeviceOS.ANDROID, null, null, null, null,
                    null, null, null, true, null, "token", null, null, null, null)
            }
        }
        // No device was stored, so no request reached the server.
        assertTrue(server.devices(StandIn.APP_ID).isEmpty())
    }
}
