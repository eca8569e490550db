/*
 * Follows one message from receipt to report. f5 names the channel, f9 gives a picture URL served
 * by StandIn.picture, and f14 "1" yields a high-importance channel. The delivery is then stored,
 * sent to the StandIn server as type 0 with a positive createdAt, removed locally and heard by
 * listeners.
 */
package io.pushnode.android

import android.app.Notification
import android.app.NotificationManager
import io.pushnode.StandIn
import io.pushnode.android.internal.PushNodeInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationFlowTest {

    @Test
    fun messageIsShownAndItsDeliveryStoredReportedAndHeard() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val listener = Device.RecordingListener()
        PushNode.addActionListener("flow", listener)
        val notificationId = StandIn.createNotification()

        Device.receive("f1" to notificationId, "f2" to "Sale", "f4" to "Half price", "f5" to "Offers",
            "f9" to StandIn.picture("big.png"), "f14" to "1")

        val posted = Device.postedNotifications().single()
        assertEquals("Sale", shadowOf(posted).contentTitle)
        assertEquals("Half price", shadowOf(posted).contentText)
        // A non-null EXTRA_PICTURE shows the big picture was fetched from the served URL and
        // attached.
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE))
        // The channel is looked up by the posted notification's channel id, so its name and
        // importance are those the SDK set up.
        val channel = Device.notificationManager.getNotificationChannel(posted.channelId)
        assertEquals("Offers", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)

        // Waiting for both conditions means the action was sent and its local row was also
        // cleared.
        Device.await { StandIn.server.actions().size == 1 && PushNodeInternal.db.getAllNotificationActionList().isEmpty() }
        val action = StandIn.server.actions().single()
        assertEquals(notificationId, action.getString("notificationId"))
        assertEquals(0, action.getInt("type"))
        assertTrue(action.getLong("createdAt") > 0)
        Device.await { "received $notificationId" in listener.events }
    }
}
