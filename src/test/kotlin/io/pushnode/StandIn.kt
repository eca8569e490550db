package io.pushnode

import io.pushnode.apiclient.PushNodeApiClient
import io.pushnode.standin.PushNodeStandInServer
import java.io.File
import java.nio.file.Files

/** The stand-in API server of this test JVM, with the account and application of its seed file. */
object StandIn {
    const val ACCOUNT = "standin-account-7f3c9a1e"
    const val APP_ID = "standin-app-android"
    const val API_KEY = "standin-key-5b2d8e40"

    val files: File = Files.createTempDirectory("standin-files").toFile()

    val server: PushNodeStandInServer by lazy { start("localhost") }

    /** Starts a server and points the client's base URL at it under the given host name. */
    fun start(urlHost: String): PushNodeStandInServer =
        PushNodeStandInServer(0, File("stubs/standin-seed.json"), files).start().also {
            System.setProperty("io.pushnode.api_url", "https://$urlHost:${it.port}")
        }

    fun client(apiKey: String = API_KEY, account: String = ACCOUNT) = server.let { PushNodeApiClient(account, APP_ID, apiKey) }
}
