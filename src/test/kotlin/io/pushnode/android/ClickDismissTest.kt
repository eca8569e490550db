package io.pushnode.android

import io.pushnode.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClickDismissTest {

    @Test
    fun clickAndDismissAreStoredReportedAndHeard() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val listener = Device.RecordingListener()
        PushNode.addActionListener("actions", listener)
        val id = StandIn.createNotification()
        Device.receive("f1" to id, "f2" to "Tap me", "f4" to "or swipe me")
        val posted = Device.postedNotifications().single()
        Device.await { "received $id" in listener.events }

        posted.contentIntent.send()
        Device.await { "clicked $id" in listener.events }
        posted.deleteIntent.send()
        Device.await { "dismissed $id" in listener.events }

        Device.await { StandIn.server.actions().map { it.getInt("type") }.sorted() == listOf(0, 3, 4) }
    }
}
