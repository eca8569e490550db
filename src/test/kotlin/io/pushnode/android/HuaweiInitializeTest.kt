/*
 * Checks initialization with the HUAWEI preference and the HMS package installed. It must register
 * one device whose os is "androidHuawei" and whose push token equals the HMS token.
 */
package io.pushnode.android

import com.huawei.hms.aaid.HmsInstanceId
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HuaweiInitializeTest {

    @Test
    fun huaweiPreferenceRegistersWithTheHmsToken() {
        // Installs the HMS core package so the Huawei services count as present.
        Device.install(Device.HUAWEI_SERVICES)

        Device.initialize(MobileServicesPreference.HUAWEI, appId = StandIn.HUAWEI_APP_ID, apiKey = StandIn.HUAWEI_API_KEY)

        val device = StandIn.server.devices(StandIn.HUAWEI_APP_ID).single()
        assertEquals("androidHuawei", device.getString("os"))
        // The app id comes from the app's agconnect-services.json asset.
        assertEquals(HmsInstanceId.getInstance(Device.app).getToken("104857321", "HCM"), device.getString("pushToken"))
    }
}
