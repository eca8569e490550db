package io.pushnode.android

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import io.pushnode.android.service.PushNodeGMSMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageReceivedTest {

    @Test
    fun dataMessagePostsNotificationWithItsTitleAndText() {
        val service = Robolectric.buildService(PushNodeGMSMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(mapOf("f1" to "n-1", "f2" to "Hello", "f4" to "World")))

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Hello", shadowOf(notification).contentTitle)
        assertEquals("World", shadowOf(notification).contentText)
    }
}
