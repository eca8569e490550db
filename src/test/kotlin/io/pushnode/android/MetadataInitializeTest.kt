/*
 * Initializes through the overload without app id or key, which reads both from the app's manifest
 * meta-data. A missing app id and then a missing key each throw. Once both are set, the device
 * registers and only listeners still added hear onInitialized.
 */
package io.pushnode.android

import android.os.Bundle
import io.pushnode.StandIn
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.exception.PushNodeNoApiKeyException
import io.pushnode.android.exception.PushNodeNoApplicationIdException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MetadataInitializeTest {

    @Test
    fun initializeReadsTheAppsMetadataAndOnlyKeptListenersHear() {
        // Starting the lazy server also sets the io.pushnode.api_url property before any
        // initialize call.
        StandIn.server
        Device.install(Device.PLAY_SERVICES)
        val metadata = Bundle()
        // The test relies on later putString calls on this same Bundle being seen by the SDK's
        // meta-data lookup.
        shadowOf(Device.app.packageManager).getInternalMutablePackageInfo(Device.app.packageName).applicationInfo!!.metaData = metadata
        val initialize = { PushNode.initialize(Device.app, MobileServicesPreference.GOOGLE, customUserId = null, userEmail = null) }

        assertThrows(PushNodeNoApplicationIdException::class.java) { initialize() }
        metadata.putString("io.pushnode.app_id", StandIn.APP_ID)
        // With the app id now present, the missing key is what gets reported.
        assertThrows(PushNodeNoApiKeyException::class.java) { initialize() }

        metadata.putString("io.pushnode.api_key", StandIn.API_KEY)
        val kept = Device.RecordingListener()
        val removed = Device.RecordingListener()
        PushNode.addActionListener("kept", kept)
        PushNode.addActionListener("removed", removed)
        // Removed by its key before initialize, so this listener must hear nothing.
        PushNode.removeActionListener("removed")
        initialize()

        Device.await { kept.events == listOf("initialized") }
        assertEquals(listOf<String>(), removed.events)
        assertEquals("android", StandIn.server.devices(StandIn.APP_ID).single().getString("os"))
    }
}
