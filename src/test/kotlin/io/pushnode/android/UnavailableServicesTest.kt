/*
 * Checks that initialization neither completes nor registers a device when the preferred services
 * are absent. The three cases are Huawei only with GOOGLE, Google only with HUAWEI, and neither
 * with AUTOMATIC.
 */
package io.pushnode.android

import io.pushnode.StandIn
import io.pushnode.android.constants.MobileServicesPreference
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnavailableServicesTest {

    private fun initializeWithout(preference: MobileServicesPreference) {
        PushNode.initialize(Device.app, StandIn.APP_ID, StandIn.API_KEY, preference, null, null)
        // A fixed wait, since there is no event to await when nothing should happen.
        Thread.sleep(1500)
        assertFalse(PushNode.isInitialized())
        assertTrue(StandIn.server.devices(StandIn.APP_ID).isEmpty())
    }

    @Test
    fun nothingIsRegisteredWithoutThePreferredOrAnyServices() {
        // Starts the server and sets its URL property before any initialize call.
        StandIn.server
        Device.install(Device.HUAWEI_SERVICES)
        initializeWithout(MobileServicesPreference.GOOGLE)

        Device.install(Device.PLAY_SERVICES)
        // Removing the HMS package leaves only Play services for the HUAWEI case.
        shadowUninstall(Device.HUAWEI_SERVICES)
        initializeWithout(MobileServicesPreference.HUAWEI)

        shadowUninstall(Device.PLAY_SERVICES)
        // Neither package is installed now, so AUTOMATIC has nothing to choose.
        initializeWithout(MobileServicesPreference.AUTOMATIC)
    }

    private fun shadowUninstall(packageName: String) =
        org.robolectric.Shadows.shadowOf(Device.app.packageManager).deletePackage(packageName)
}
