/*
 * Checks that setting the custom user id, the email or both updates the one registered device in
 * place and keeps its nanoId. A call made before initialization leaves no user id on the device.
 */
package io.pushnode.android

import io.pushnode.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserUpdateTest {

    private fun device() = StandIn.server.devices(StandIn.APP_ID).single()

    @Test
    fun userIdAndEmailUpdateTheSameDevice() {
        PushNode.setCustomUserIdAndEmail("too-early", "early@example.com")
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val nanoId = device().getString("nanoId")
        assertFalse(device().has("customUserId"))

        PushNode.setCustomUserId("user-2")
        // optString gives an empty string for a missing field, so polling does not throw before
        // the update arrives.
        Device.await { device().optString("customUserId") == "user-2" }
        PushNode.setUserEmail("two@example.com")
        Device.await { device().optString("email") == "two@example.com" }
        PushNode.setCustomUserIdAndEmail("user-3", "three@example.com")
        Device.await { device().optString("customUserId") == "user-3" && device().optString("email") == "three@example.com" }

        assertEquals(nanoId, device().getString("nanoId"))
    }
}
