package io.pushnode

import io.pushnode.apiclient.PushNodeApiClient
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.standin.PushNodeStandInServer
import java.io.File
import java.nio.file.Files
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** The stand-in API server of this test JVM, with the account and application of its seed file. */
object StandIn {
    const val ACCOUNT = "standin-account-7f3c9a1e"
    const val APP_ID = "standin-app-android"
    const val API_KEY = "standin-key-5b2d8e40"
    const val HUAWEI_APP_ID = "standin-app-huawei"
    const val HUAWEI_API_KEY = "standin-key-c81f2a97"

    val files: File = Files.createTempDirectory("standin-files").toFile()

    /**
     * The server starts on first use, and starting it sets the URL property. Anything that reads
     * the property must touch the server first.
     */
    val server: PushNodeStandInServer by lazy { start("localhost") }

    /** Starts a server and points the client's base URL at it under the given host name. */
    fun start(urlHost: String): PushNodeStandInServer =
        PushNodeStandInServer(0, File("stubs/standin-seed.json"), files).start().also {
            // The URL uses the port the started server reports, not the 0 passed in.
            System.setProperty("io.pushnode.api_url", "https://$urlHost:${it.port}")
        }

    /**
     * server.let makes sure the server is running and the URL property is set before the client is
     * built.
     */
    fun client(apiKey: String = API_KEY, account: String = ACCOUNT, appId: String = APP_ID) = server.let { PushNodeApiClient(account, appId, apiKey) }

    /** A notification schedule on the server, to which devices report their actions. */
    fun createNotification(appId: String = APP_ID, apiKey: String = API_KEY): String =
        client(apiKey, appId = appId).notificationsCreateBatch(arrayOf(PNNotificationSchedule(appId, null, "Title",
        null, "Content", null, null, arrayOf(), null, null, null, null, null, false, PNAndroidLockScreenVisibility.PUBLIC, false,
        null, PNAndroidNotificationPriority.NORMAL, 28, null))).data.single().notificationId!!

    /** Serves a small PNG picture and answers its URL. */
    fun picture(name: String): String {
        // The 40×20 PNG is written into the directory the server serves under /files/.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", File(files, name))
        return "https://localhost:${server.port}/files/$name"
    }
}
