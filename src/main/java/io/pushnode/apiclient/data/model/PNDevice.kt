package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType

/**
 * A device registered with an application, as the device list returns it.
 */
data class PNDevice(
    val appId: String,
    val nanoId: String,
    val email: String,
    val customUserId: String,
    val os: PNDeviceOS,
    val osVersion: String,
    val osApi: String,
    val type: PNDeviceType,
    val model: String,
    val manufacturer: String,
    val appVersion: String,
    val appVersionCode: Int,
    val sessionCount: Int,
    val country: String,
    val language: String,
    val timezone: String,
    val firstSession: Long,
    val lastSession: Long,
    val unRegisteredAt: Long,
    val createdAt: Long,
    val registered: Boolean
)
