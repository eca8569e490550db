/*
 * Checks unregistering. It throws before initialization. After that, both the blocking and the
 * asynchronous form mark the current device unregistered on the StandIn server and register a new
 * one without the custom user id.
 */
package io.pushnode.android

import io.pushnode.StandIn
import io.pushnode.android.exception.PushNodeInitializationException
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnregisterTest {

    private fun devices() = StandIn.server.devices(StandIn.APP_ID)

    private fun assertUnregistered(device: JSONObject) {
        assertFalse(device.getBoolean("registered"))
        assertTrue(device.getLong("unRegisteredAt") > 0)
    }

    @Test
    fun unregisterMarksTheDeviceAndRegistersAsNew() {
        assertThrows(PushNodeInitializationException::class.java) { PushNode.unregister(Device.app) }
        Device.install(Device.PLAY_SERVICES)
        Device.initialize(customUserId = "user-1")

        PushNode.unregister(Device.app)
        // Also waiting for isInitialized covers the SDK registering again after the unregister.
        Device.await { devices().size == 2 && PushNode.isInitialized() }
        // The indexes rely on the server listing devices in the order they were created.
        assertUnregistered(devices()[0])
        assertTrue(devices()[1].getBoolean("registered"))
        assertFalse(devices()[1].has("customUserId"))

        PushNode.unregisterAsynchronous(Device.app)
        Device.await { devices().size == 3 && PushNode.isInitialized() }
        assertUnregistered(devices()[1])
    }
}
