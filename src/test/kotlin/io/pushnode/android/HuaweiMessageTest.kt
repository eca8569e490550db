/*
 * Sends a data message through the Huawei messaging service. It checks that the notification is
 * posted with its title, that listeners hear it was received and that exactly one delivery action
 * (type 0) reaches the StandIn server.
 */
package io.pushnode.android

import com.huawei.hms.push.RemoteMessage
import io.pushnode.StandIn
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.service.PushNodeHMSMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiMessageTest {

    @Test
    fun huaweiMessageIsShownAndItsDeliveryReportedAndHeard() {
        Device.install(Device.HUAWEI_SERVICES)
        Device.initialize(MobileServicesPreference.HUAWEI, appId = StandIn.HUAWEI_APP_ID, apiKey = StandIn.HUAWEI_API_KEY)
        val listener = Device.RecordingListener()
        PushNode.addActionListener("huawei", listener)
        val id = StandIn.createNotification(StandIn.HUAWEI_APP_ID, StandIn.HUAWEI_API_KEY)
        // Robolectric builds and creates the service so it has a context; the test then calls it
        // directly, as HMS would.
        val service = Robolectric.buildService(PushNodeHMSMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(mapOf("f1" to id, "f2" to "Hello", "f4" to "From Huawei")))

        val posted = Device.postedNotifications().single()
        assertEquals("Hello", shadowOf(posted).contentTitle)
        Device.await { "received $id" in listener.events }
        // Comparing whole lists also fails if the delivery is reported twice or with another type.
        Device.await { StandIn.server.actions().map { it.getString("notificationId") to it.getInt("type") } == listOf(id to 0) }
    }
}
