/*
 * Checks that starting an activity makes the SDK send notification actions still held in its local
 * database. A stored click reaches the StandIn server with its original createdAt of 1234, and its
 * local row is then deleted.
 */
package io.pushnode.android

import android.app.Activity
import io.pushnode.StandIn
import io.pushnode.android.internal.PushNodeInternal
import io.pushnode.android.internal.data.model.PushNodeNotificationAction
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStateSyncTest {

    @Test
    fun startingAnActivitySendsActionsNotYetReported() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        // The single device that initialization registered supplies the nanoId that the stored
        // action refers to.
        val nanoId = StandIn.server.devices(StandIn.APP_ID).single().getString("nanoId")
        val notificationId = StandIn.createNotification()
        Thread.sleep(1000)
        // An action whose report failed earlier, still stored.
        PushNodeInternal.db.insertNotificationActionList(listOf(
            PushNodeNotificationAction("local-1", notificationId, nanoId, PNNotificationDeviceActionType.CLICK, 1234L)))
        Thread.sleep(1000)
        // The row is still stored after both pauses, so nothing sends it until an activity starts
        // below.
        assertEquals(1, PushNodeInternal.db.getAllNotificationActionList().size)

        // setup() runs the activity through its start-up callbacks, which the test expects to
        // trigger the send.
        Robolectric.buildActivity(Activity::class.java).setup()

        Device.await { StandIn.server.actions().size == 1 && PushNodeInternal.db.getAllNotificationActionList().isEmpty() }
        assertEquals(1234L, StandIn.server.actions().single().getLong("createdAt"))
    }
}
