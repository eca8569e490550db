/*
 * Checks that PushNode.onCleared empties the action listener map and drops the stored application
 * context on an initialized SDK that has a listener added.
 */
package io.pushnode.android

import io.pushnode.android.internal.PushNodeInternal
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnClearedTest {

    @Test
    fun onClearedReleasesListenersAndContext() {
        Device.install(Device.PLAY_SERVICES)
        Device.initialize()
        PushNode.addActionListener("cleared", Device.RecordingListener())

        PushNode.onCleared()

        assertTrue(PushNodeInternal.actionListenersMap.isEmpty())
        assertNull(PushNodeInternal.applicationContext)
    }
}
