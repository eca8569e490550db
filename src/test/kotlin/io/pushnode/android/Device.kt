package io.pushnode.android

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageInfo
import android.os.Looper
import io.pushnode.StandIn
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.listener.PushNodeActionListener
import io.pushnode.android.service.PushNodeGMSMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device and host app side of the SDK tests, set through Robolectric's shadows. */
object Device {
    const val PLAY_SERVICES = "com.google.android.gms"
    const val HUAWEI_SERVICES = "com.huawei.hwid"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Installing one of these packages makes Google or Huawei services look present. Without the
     * one that is needed, initialize registers nothing (see UnavailableServicesTest).
     */
    fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    val notificationManager: NotificationManager get() = app.getSystemService(NotificationManager::class.java)!!

    fun postedNotifications(): List<Notification> = shadowOf(notificationManager).allNotifications

    /** Firebase hands a data message to the SDK's messaging service. */
    fun receive(vararg data: Pair<String, String>) =
        Robolectric.buildService(PushNodeGMSMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))

    /** Initializes the SDK against the stand-in server and waits until it is. */
    fun initialize(
        preference: MobileServicesPreference = MobileServicesPreference.AUTOMATIC,
        appId: String = StandIn.APP_ID,
        apiKey: String = StandIn.API_KEY,
        customUserId: String? = null,
        email: String? = null
    ) {
        // This starts the server and sets its URL before the SDK makes any request.
        StandIn.server
        PushNode.initialize(app, appId, apiKey, preference, customUserId, email)
        await { PushNode.isInitialized() }
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    fun await(condition: () -> Boolean) {
        // Polling every 50 ms for 30 seconds gives about 600 checks.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the tasks queued on the main looper. Without it, callbacks the SDK posts
            // to the main thread would never run in the test.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // One last check after the deadline lets a condition that became true during the final
        // sleep still pass.
        assertTrue("condition not met in time", condition())
    }

    /**
     * Notes every callback the SDK makes. Robolectric also hands the SDK's explicit action broadcasts to
     * its own registered receiver, which Android does not, so a callback may be noted twice: tests look
     * for the callbacks they expect.
     */
    class RecordingListener : PushNodeActionListener {
        val events = mutableListOf<String>()
        override fun onInitialized() { events.add("initialized") }
        override fun onNotificationReceived(message: PushNodeRemoteMessage) { events.add("received ${message.notificationId}") }
        override fun onNotificationDismissed(message: PushNodeRemoteMessage) { events.add("dismissed ${message.notificationId}") }
        override fun onNotificationClicked(message: PushNodeRemoteMessage) { events.add("clicked ${message.notificationId}") }
    }
}
