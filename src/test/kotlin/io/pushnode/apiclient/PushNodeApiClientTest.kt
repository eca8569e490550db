/*
 * Runs PushNodeApiClient against the HTTPS server that StandIn provides on localhost and covers
 * each API area: devices, notification schedules and batches, action stats, segments,
 * applications, maintenance, certificate pins, file download and credential errors. Most tests
 * write through one call and read back through the matching list call, using the id they got. This
 * checks both what the client sends and how it parses the answer.
 */
package io.pushnode.apiclient

import io.pushnode.StandIn
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNApplicationType
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.exception.PNApiRequestParametersException
import java.io.File
import java.net.ServerSocket
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PushNodeApiClientTest {

    /**
     * JUnit builds a new test instance, and so a new client, for each test method, and each test
     * looks up its items by the id it received.
     */
    private val client = StandIn.client()
    /**
     * assertArrayEquals compares elements with equals, so the read-back checks below pass only if
     * PNNConstraint compares by value.
     */
    private val constraint = PNNConstraint(PNConstrainOperator.OR, "country", PNConstraintRelation.NOT_EQUALS, "DE")

    /**
     * A null nanoId asks for a new device; devicesAreCreatedUpdatedAndListed passes the returned
     * id back and expects to get the same id.
     */
    private fun registerDevice(nanoId: String? = null, email: String = "a@example.com") = client.deviceCreateOrUpdate(
        nanoId, PNDeviceType.TABLET, "Pixel", "Google", PNDeviceOS.ANDROID, "14", "34", "1.0", 3, 2, 1000L, 2000L,
        true, null, "token-1", "user-1", email, Locale.US, TimeZone.getTimeZone("Europe/Berlin")
    )

    /**
     * Every optional field is filled so that the read-back can check each one; the !! fails the
     * test at once if no schedule comes back.
     */
    private fun createNotification(title: String = "Title") = client.notificationCreateOrUpdate(
        null, null, title, "Sub", "Content", "Ticker", 5000L, "thread", "Offers", "https://img/large.png",
        "https://img/big.png", arrayOf(0L, 100L), true, "payload", true, PNAndroidLockScreenVisibility.SECRET, 7,
        PNAndroidNotificationPriority.HIGH, "#FF0000", arrayOf(constraint)
    ).data!!

    @Test
    fun devicesAreCreatedUpdatedAndListed() {
        val nanoId = registerDevice().data!!

        // Getting the same id back shows an update happened, and the changed email then shows the
        // stored record changed.
        assertEquals(nanoId, registerDevice(nanoId, email = "b@example.com").data)
        // single() throws unless exactly one device is listed for this id.
        val device = client.deviceList(nanoId).data.single()
        assertEquals("b@example.com", device.email)
        assertEquals(PNDeviceType.TABLET, device.type)
        assertEquals("14", device.osVersion)
        assertEquals("34", device.osApi)
        assertEquals("Europe/Berlin", device.timezone)
        assertTrue(device.registered)
    }

    @Test
    fun notificationsAreCreatedListedAndCancelled() {
        val created = createNotification()

        assertEquals("https://img/large.png", created.largeImageUrl)
        assertEquals("#FF0000", created.lightColor)
        assertTrue(created.silent)
        assertEquals(PNAndroidLockScreenVisibility.SECRET, created.androidLockscreenVisibility)
        assertEquals(PNAndroidNotificationPriority.HIGH, created.androidNotificationPriority)
        assertArrayEquals(arrayOf(constraint), created.constraints)
        // A new schedule starts QUEUED; after notificationCancel the same id is listed as
        // CANCELLED, so cancelling keeps the record instead of deleting it.
        assertEquals(PNNotificationScheduleState.QUEUED, created.state)

        assertTrue(client.notificationCancel(created.notificationId).success)
        val listed = client.notificationList(created.notificationId).data.single()
        assertEquals("Title", listed.title)
        assertEquals(PNNotificationScheduleState.CANCELLED, listed.state)
    }

    @Test
    fun batchCreatesEachNotification() {
        // These items carry StandIn.APP_ID themselves and set PRIVATE visibility and HIGH
        // priority, which the listing below must return.
        val schedules = listOf("First", "Second").map {
            PNNotificationSchedule(StandIn.APP_ID, null, it, null, "Content", null, null, arrayOf(constraint), null, null, null,
                null, null, false, PNAndroidLockScreenVisibility.PRIVATE, false, null, PNAndroidNotificationPriority.HIGH, 28, null)
        }

        val results = client.notificationsCreateBatch(schedules.toTypedArray()).data

        assertEquals(2, results.size)
        assertTrue(results.all { it.success })
        // Each returned id is listed again, so a result that reports success with no stored
        // schedule fails here, and the titles must keep the input order.
        val listed = results.map { client.notificationList(it.notificationId).data.single() }
        assertEquals(listOf("First", "Second"), listed.map { it.title })
        assertEquals(PNAndroidLockScreenVisibility.PRIVATE, listed[0].androidLockscreenVisibility)
        assertEquals(PNAndroidNotificationPriority.HIGH, listed[0].androidNotificationPriority)
    }

    @Test
    fun actionsAreCountedIntoTheNotificationStats() {
        val nanoId = registerDevice().data!!
        val notificationId = createNotification().notificationId

        // One delivery and two clicks give the expected counts of 1, 2 and 0, and each action must
        // also report success on its own.
        listOf(PNNotificationDeviceActionType.DELIVERY, PNNotificationDeviceActionType.CLICK, PNNotificationDeviceActionType.CLICK)
            .forEach { assertTrue(client.notificationActionCreate(notificationId, nanoId, it, 1234L).success) }

        val stats = client.notificationList(notificationId).data.single().stats!!
        assertEquals(1, stats.deliveredCount)
        assertEquals(2, stats.clickedCount)
        assertEquals(0, stats.dismissedCount)
    }

    @Test
    fun segmentsAreCreatedUpdatedListedAndRemoved() {
        // A null id creates the segment; the second call reuses its nanoId and must change active
        // without creating a new segment.
        val segmentId = client.segmentCreateOrUpdate(null, "Germany", true, arrayOf(constraint)).data!!.nanoId

        val updated = client.segmentCreateOrUpdate(segmentId, "Germany", false, arrayOf(constraint)).data!!
        assertEquals(segmentId, updated.nanoId)
        val listed = client.segmentList(segmentId).data.single()
        assertFalse(listed.active)
        assertArrayEquals(arrayOf(constraint), listed.constraints)

        // Listing a removed id must give an empty list, not a failure.
        assertTrue(client.segmentRemove(segmentId).success)
        assertTrue(client.segmentList(segmentId).data.isEmpty())
    }

    @Test
    fun applicationsAndMaintenanceAreTheAccountsOwn() {
        // single() requires the account to see exactly one application.
        val application = client.applicationList().data.single()
        assertEquals(StandIn.APP_ID, application.appId)
        assertEquals(PNApplicationType.MOBILE_ANDROID, application.type)

        assertEquals(1799546400000L, client.maintenanceList().data.single().startAtMillis)
    }

    @Test
    fun certificatePinsAreThoseOfTheServedCertificate() {
        val url = "https://localhost:${StandIn.server.port}/v1/certs"

        val pin = client.certificatePinsList().data.single()

        // The published pins must equal the ones lightHttp computes from the certificate this
        // server presents, so pinning can succeed against it.
        assertEquals(client.lightHttp.getServerCertificates(url), pin)
        // Asked without gzip, the server answers plain JSON.
        assertEquals("localhost", (client.lightHttp.get(url = url, headers = emptyMap()).result as JSONObject).getJSONArray("data").getJSONObject(0).getString("host"))
    }

    @Test
    fun downloadWritesTheServedFile() {
        File(StandIn.files, "picture.bin").writeBytes(byteArrayOf(1, 2, 3))
        val destination = File.createTempFile("download", ".bin")

        val result = PushNodeApiClient.downloadFile(url = "https://localhost:${StandIn.server.port}/files/picture.bin", destinationFile = destination)

        assertTrue(result.success)
        assertArrayEquals(byteArrayOf(1, 2, 3), destination.readBytes())

        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // the download fails without any HTTP answer and httpCode is -1.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = PushNodeApiClient.downloadFile(url = "https://localhost:$closedPort/files/picture.bin", destinationFile = destination)
        assertFalse(unreachable.success)
        assertEquals(-1, unreachable.httpCode)
    }

    @Test
    fun wrongCredentialsFailWithTheServerMessage() {
        // The server's 401 and its message must pass through unchanged in code and message.
        val wrongKey = StandIn.client(apiKey = "wrong").deviceList(null)
        assertFalse(wrongKey.success)
        assertEquals(401, wrongKey.code)
        assertEquals("Invalid API key for application ${StandIn.APP_ID}", wrongKey.message)

        // applicationList is checked by account, so only the account is made wrong here.
        val wrongAccount = StandIn.client(account = "wrong").applicationList()
        assertFalse(wrongAccount.success)
        assertEquals("Invalid account authentication hash", wrongAccount.message)
    }

    /**
     * An empty batch must make the client throw PNApiRequestParametersException instead of
     * returning a failed result.
     */
    @Test(expected = PNApiRequestParametersException::class)
    fun emptyBatchIsRefusedBeforeSending() {
        client.notificationsCreateBatch(emptyArray())
    }
}
