/*
 * Checks the SDK's test notification and permission helpers. A test notification is posted only
 * once POST_NOTIFICATIONS is granted, and its click and dismissal are neither stored nor reported.
 * The permission is requested with request code 655 only while it is not granted.
 */
package io.pushnode.android

import android.Manifest
import android.app.Activity
import android.app.Notification
import io.pushnode.StandIn
import io.pushnode.android.internal.data.dataBase.PushNodeDataBaseAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestNotificationAndPermissionsTest {

    @Test
    fun testNotificationIsShownOnlyWithPermissionAndNeverReported() {
        // POST_NOTIFICATIONS is not granted yet, so nothing may be posted.
        PushNode.showTestNotification(Device.app, null)
        assertTrue(Device.postedNotifications().isEmpty())

        shadowOf(Device.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        PushNode.showTestNotification(Device.app, StandIn.picture("test.png"))

        val posted = Device.postedNotifications().single()
        assertEquals("test notification", shadowOf(posted).contentTitle)
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE))
        posted.contentIntent.send()
        posted.deleteIntent.send()
        // A condition that is already true makes await idle the main looper once, which runs what
        // the two sent intents delivered.
        Device.await { true }
        // Gives any background storing or reporting time to happen before the two emptiness
        // checks.
        Thread.sleep(500)
        assertTrue(PushNodeDataBaseAdapter(Device.app).getAllNotificationActionList().isEmpty())
        assertTrue(StandIn.server.actions().isEmpty())
    }

    @Test
    fun permissionIsAskedOnlyWhenNotGranted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(PushNode.hasPushNotificationsPermissions(Device.app))
        PushNode.requestPushNotificationsPermissions(activity)
        assertEquals(655, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(Device.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A new activity is needed because the first one's shadow still holds its earlier request.
        // A null result here shows no new request was made.
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(PushNode.hasPushNotificationsPermissions(Device.app))
        PushNode.requestPushNotificationsPermissions(second)
        assertNull(shadowOf(second).lastRequestedPermission)
    }
}
