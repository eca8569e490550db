/*
 * Posts two notifications, then clicks one and dismisses the other. Each event must reach the
 * listener with its own notification id. The StandIn server must then hold four actions: a
 * delivery for each notification, one click and one dismissal.
 */
package io.pushnode.android

import io.pushnode.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickDismissTest {

    @Test
    fun clickAndDismissReportTheNotificationTouched() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val listener = Device.RecordingListener()
        PushNode.addActionListener("actions", listener)
        val first = StandIn.createNotification()
        val second = StandIn.createNotification()
        Device.receive("f1" to first, "f2" to "Winter sale", "f4" to "Half price")
        Device.receive("f1" to second, "f2" to "Order shipped", "f4" to "Arrives Monday")
        // Notifications are keyed by title, so each intent below is sent for a known message
        // whatever the posting order.
        val posted = Device.postedNotifications().associateBy { shadowOf(it).contentTitle.toString() }
        Device.await { "received $first" in listener.events && "received $second" in listener.events }

        posted.getValue("Winter sale").contentIntent.send()
        Device.await { "clicked $first" in listener.events }
        posted.getValue("Order shipped").deleteIntent.send()
        Device.await { "dismissed $second" in listener.events }

        // Fails if a click or dismissal was attributed to the other notification.
        assertFalse("clicked $second" in listener.events || "dismissed $first" in listener.events)
        Device.await { StandIn.server.actions().size == 4 }
        // Compared as a set, so the order of reports does not matter. Deliveries are type 0; the
        // test expects the click as type 4 and the dismissal as type 3.
        assertEquals(setOf(first to 0, second to 0, first to 4, second to 3),
            StandIn.server.actions().map { it.getString("notificationId") to it.getInt("type") }.toSet())
    }
}
