/*
 * Sends a silent message (f12 "true") and a message without an f1 notification id. Only the silent
 * one is reported to the StandIn server, and neither is posted.
 */
package io.pushnode.android

import io.pushnode.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SilentAndInvalidMessageTest {

    @Test
    fun silentMessageIsReportedButNotShownAndOneWithoutIdIsDropped() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val notificationId = StandIn.createNotification()

        Device.receive("f1" to notificationId, "f2" to "Sync", "f4" to "Quiet", "f12" to "true")
        Device.receive("f2" to "No id", "f4" to "Dropped")

        // One action means the silent message was reported and the message without an id was not.
        Device.await { StandIn.server.actions().size == 1 }
        assertTrue(Device.postedNotifications().isEmpty())
    }
}
