/*
 * Checks that a Firebase data message is posted as a notification with f2 as its title and f4 as
 * its text, here without initializing the SDK first.
 */
package io.pushnode.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageReceivedTest {

    @Test
    fun dataMessagePostsNotificationWithItsTitleAndText() {
        Device.receive("f1" to "n-1", "f2" to "Hello", "f4" to "World")

        val notification = Device.postedNotifications().single()
        assertEquals("Hello", shadowOf(notification).contentTitle)
        assertEquals("World", shadowOf(notification).contentText)
    }
}
