/*
 * Exercises the SDK's local database directly. Settings keep one row per key with the latest
 * value. Notification actions keep one row per notification, device and action type, and a later
 * insert replaces an earlier one.
 */
package io.pushnode.android.internal.data.dataBase

import io.pushnode.android.Device
import io.pushnode.android.internal.data.constants.PushNodeSettingKey
import io.pushnode.android.internal.data.model.PushNodeNotificationAction
import io.pushnode.android.internal.data.model.PushNodeSetting
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushNodeDataBaseAdapterTest {

    @Test
    fun settingsAreKeptOncePerKeyAndRemoved() {
        val db = PushNodeDataBaseAdapter(Device.app)
        db.insertSetting(PushNodeSetting(PushNodeSettingKey.PUSH_TOKEN.type, "first"))
        // The second insert uses the same key, so the table must end with one row holding
        // "second".
        db.insertSetting(PushNodeSetting(PushNodeSettingKey.PUSH_TOKEN.type, "second"))

        assertEquals("second", db.getSetting(PushNodeSettingKey.PUSH_TOKEN)?.value)
        assertEquals(1, db.getAllSettingsList(null, null).size)
        db.removeSetting(PushNodeSettingKey.PUSH_TOKEN.type)
        assertNull(db.getSetting(PushNodeSettingKey.PUSH_TOKEN))
    }

    @Test
    fun anActionIsStoredOncePerNotificationDeviceAndType() {
        val db = PushNodeDataBaseAdapter(Device.app)
        fun action(hash: String, type: PNNotificationDeviceActionType) = PushNodeNotificationAction(hash, "n-1", "device-1", type, 10L)

        // a and b share notification, device and type, so only b remains; c differs in type and is
        // kept.
        db.insertNotificationActionList(listOf(action("a", PNNotificationDeviceActionType.DELIVERY), action("b", PNNotificationDeviceActionType.DELIVERY),
            action("c", PNNotificationDeviceActionType.CLICK)))

        // Sorted, since the order in which rows come back is not part of what is checked.
        assertEquals(listOf("b", "c"), db.getAllNotificationActionList().map { it.localHash }.sorted())
        // Rows are removed by their localHash.
        db.removeNotificationAction("b")
        assertEquals(listOf("c"), db.getAllNotificationActionList().map { it.localHash })
    }
}
