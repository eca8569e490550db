// Example: PushNodeApiClient against the running PushNode API stand-in (README, "Stand-in API server").
package io.pushnode.example

import io.pushnode.apiclient.PushNodeApiClient
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import java.util.Locale
import java.util.TimeZone

/**
 * Calls the API with the seed account, application and key, in this order: registers a device,
 * lists devices, creates a notification, then lists notifications and applications. It prints the
 * data of each response.
 */
fun main() {
    // The stand-in's seed account and application (stubs/standin-seed.json).
    val client = PushNodeApiClient("standin-account-7f3c9a1e", "standin-app-android", "standin-key-5b2d8e40")

    // Registers a phone with no nanoId, no session times and registered set to true. It sends the
    // JVM's default locale and time zone.
    val device = client.deviceCreateOrUpdate(
        nanoId = null, type = PNDeviceType.PHONE, model = "Pixel 8", manufacturer = "Google",
        os = PNDeviceOS.ANDROID, systemVersion = "14", systemAPI = "34", appVersion = "1.0", appVersionCode = 1,
        sessionCount = 1, firstSessionMillis = null, lastSessionMillis = null, registered = true, unregisteredAt = null,
        pushToken = "example-push-token", customUserId = "user-1", email = "user@example.com",
        locale = Locale.getDefault(), timezone = TimeZone.getDefault()
    )
    // The response's data is printed under the label nanoId.
    println("registered device -> success=${device.success} nanoId=${device.data}")
    // deviceNanoId is passed as null here, as notificationId is in the notification list below.
    println("devices -> ${client.deviceList(deviceNanoId = null).data}")

    // Creates a non-silent notification with only a title and content, public on the lock screen
    // at normal priority. The id, segment, schedule, media and constraints are all left null.
    val notification = client.notificationCreateOrUpdate(
        notificationId = null, segmentId = null, title = "Hello", subtitle = null, content = "From the example",
        ticker = null, sendAfter = null, threadId = null, androidChannelName = null, largeImageUrl = null,
        bigPictureUrl = null, vibrationPattern = null, silent = false, data = null, bypassDND = false,
        androidLockScreenVisibility = PNAndroidLockScreenVisibility.PUBLIC,
        notificationPriority = PNAndroidNotificationPriority.NORMAL, ledLightColor = null, constraints = null
    )
    println("created notification -> ${notification.data}")
    println("notifications -> ${client.notificationList(notificationId = null).data}")
    println("applications -> ${client.applicationList().data}")
}
