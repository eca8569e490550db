package io.pushnode.android

import android.os.Bundle
import io.pushnode.StandIn
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.exception.PushNodeNoApiKeyException
import io.pushnode.android.exception.PushNodeNoApplicationIdException
import io.pushnode.android.listener.PushNodeActionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MetadataInitializeTest {

    private class CountingListener : PushNodeActionListener {
        var initialized = 0
        override fun onInitialized() { initialized++ }
        override fun onNotificationReceived(message: PushNodeRemoteMessage) {}
        override fun onNotificationDismissed(message: PushNodeRemoteMessage) {}
        override fun onNotificationClicked(message: PushNodeRemoteMessage) {}
    }

    @Test
    fun initializeReadsTheAppsMetadataAndOnlyKeptListenersHear() {
        StandIn.server
        Device.install(Device.PLAY_SERVICES)
        val metadata = Bundle()
        shadowOf(Device.app.packageManager).getInternalMutablePackageInfo(Device.app.packageName).applicationInfo!!.metaData = metadata
        val initialize = { PushNode.initialize(Device.app, MobileServicesPreference.GOOGLE, customUserId = null, userEmail = null) }

        assertThrows(PushNodeNoApplicationIdException::class.java) { initialize() }
        metadata.putString("io.pushnode.app_id", StandIn.APP_ID)
        assertThrows(PushNodeNoApiKeyException::class.java) { initialize() }

        metadata.putString("io.pushnode.api_key", StandIn.API_KEY)
        val kept = CountingListener()
        val removed = CountingListener()
        PushNode.addActionListener("kept", kept)
        PushNode.addActionListener("removed", removed)
        PushNode.removeActionListener("removed")
        initialize()

        Device.await { kept.initialized == 1 }
        assertEquals(0, removed.initialized)
        assertEquals("android", StandIn.server.devices(StandIn.APP_ID).single().getString("os"))
    }
}
