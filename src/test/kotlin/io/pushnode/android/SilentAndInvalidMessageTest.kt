package io.pushnode.android

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import io.pushnode.StandIn
import io.pushnode.android.service.PushNodeGMSMessagingService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SilentAndInvalidMessageTest {

    @Test
    fun silentMessageIsReportedButNotShownAndOneWithoutIdIsDropped() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        val notificationId = StandIn.createNotification()
        val service = Robolectric.buildService(PushNodeGMSMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(mapOf("f1" to notificationId, "f2" to "Sync", "f4" to "Quiet", "f12" to "true")))
        service.onMessageReceived(RemoteMessage(mapOf("f2" to "No id", "f4" to "Dropped")))

        Device.await { StandIn.server.actions().size == 1 }
        assertTrue(shadowOf(Device.app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
