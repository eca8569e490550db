package io.pushnode.android

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import io.pushnode.StandIn
import io.pushnode.android.service.PushNodeGMSMessagingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickDismissTest {

    @Test
    fun clickAndDismissAreStoredReportedAndHeard() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val listener = Device.RecordingListener()
        PushNode.addActionListener("actions", listener)
        val id = StandIn.createNotification()
        Robolectric.buildService(PushNodeGMSMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("f1" to id, "f2" to "Tap me", "f4" to "or swipe me")))
        val posted = shadowOf(Device.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        Device.await { "received $id" in listener.events }

        posted.contentIntent.send()
        Device.await { "clicked $id" in listener.events }
        posted.deleteIntent.send()
        Device.await { listener.events.toSet() == setOf("received $id", "clicked $id", "dismissed $id") }

        Device.await { StandIn.server.actions().map { it.getInt("type") }.sorted() == listOf(0, 3, 4) }
    }
}
