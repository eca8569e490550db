/*
 * Parses Firebase data maps with the message builder, without Robolectric. It checks how the short
 * field names map to message fields and that a message without a notification id is refused.
 */
package io.pushnode.android.data.model

import com.google.firebase.messaging.RemoteMessage
import io.pushnode.android.internal.exception.PushNodeNotificationContentsException
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PushNodeRemoteMessageTest {

    private fun parse(data: Map<String, String>) = PushNodeRemoteMessage.Builder().fromGMSRemoteMessage(RemoteMessage(data)).build()

    @Test
    fun dataFieldsAreReadByTheirShortNames() {
        // f11 "TRUE" reads as true whatever its case, while f12 "yes" does not count as silent.
        // f14 "-1" gives INDEFINITE priority, f15 "0" gives PRIVATE visibility, and f16 is a
        // comma-separated vibration pattern.
        val message = parse(mapOf("f1" to "n-1", "f2" to "Title", "f4" to "Body", "f11" to "TRUE", "f12" to "yes",
            "f14" to "-1", "f15" to "0", "f16" to "0,250,100"))

        assertEquals("n-1", message.notificationId)
        assertEquals("Body", message.body)
        // No f5 is given, so the channel falls back to "default channel".
        assertEquals("default channel", message.androidNotificationChannel)
        assertTrue(message.bypassDND)
        assertFalse(message.isSilent)
        assertEquals(PNAndroidNotificationPriority.INDEFINITE, message.priority)
        assertEquals(PNAndroidLockScreenVisibility.PRIVATE, message.visibility)
        assertArrayEquals(arrayOf(0L, 250L, 100L), message.vibrationPattern)
        // The data carries no time, so receivedAt comes from the parse itself.
        assertTrue(message.receivedAt > 0)
    }

    @Test(expected = PushNodeNotificationContentsException::class)
    fun aMessageWithoutNotificationIdIsRefused() {
        // With no f1, build throws PushNodeNotificationContentsException, which the annotation
        // expects.
        parse(mapOf("f2" to "Title", "f4" to "Body"))
    }
}
