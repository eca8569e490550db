/*
 * Initializes with a user id and email, then checks the listener callback and the device the
 * StandIn server holds. The device must have os "android", OS version and API level from Build,
 * type "phone", the given user fields and a non-empty push token.
 */
package io.pushnode.android

import android.os.Build
import io.pushnode.StandIn
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.listener.PushNodeActionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializeTest {

    @Test
    fun initializeRegistersTheDeviceAndTellsListeners() {
        // Set inside the callback, so the await below ends only once onInitialized has run on the
        // main looper's thread.
        var initializedOnMainThread = false
        val listener = object : PushNodeActionListener {
            override fun onInitialized() { initializedOnMainThread = Thread.currentThread() == Device.app.mainLooper.thread }
            override fun onNotificationReceived(message: PushNodeRemoteMessage) {}
            override fun onNotificationDismissed(message: PushNodeRemoteMessage) {}
            override fun onNotificationClicked(message: PushNodeRemoteMessage) {}
        }
        // Added before initializing so the listener is already in place for onInitialized.
        PushNode.addActionListener("test", listener)
        Device.install(Device.PLAY_SERVICES)

        Device.initialize(customUserId = "user-1", email = "user@example.com")

        // Device.await idles the main looper, which runs the callbacks posted to it.
        Device.await { initializedOnMainThread }
        val device = StandIn.server.devices(StandIn.APP_ID).single()
        assertEquals("android", device.getString("os"))
        assertEquals(Build.VERSION.RELEASE, device.getString("osVersion"))
        assertEquals(Build.VERSION.SDK_INT.toString(), device.getString("osApi"))
        assertEquals("phone", device.getString("type"))
        assertEquals("user-1", device.getString("customUserId"))
        assertEquals("user@example.com", device.getString("email"))
        assertTrue(device.getString("pushToken").isNotEmpty())
    }
}
