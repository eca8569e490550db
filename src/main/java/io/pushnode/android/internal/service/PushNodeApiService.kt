/*
 * Wraps PushNodeApiClient calls for one app id and API key and turns their outcomes into
 * PushNodeApiResult values instead of letting exceptions escape. Each call first checks
 * connectivity and throws a no-connection exception, which the same try block catches, so offline
 * calls return a failed result carrying that exception's message. Responses are logged at debug
 * level and exceptions at error level. The companion's downloadFile follows the same pattern but
 * reports only a boolean.
 */
package io.pushnode.android.internal.service

import android.content.Context
import io.pushnode.android.PushNode
import io.pushnode.android.exception.PushNodeNoInternetConnectionException
import io.pushnode.android.internal.data.model.PushNodeApiResult
import io.pushnode.android.internal.util.Networking
import io.pushnode.android.internal.util.logger.PushNodeLogger
import io.pushnode.apiclient.PushNodeApiClient
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import java.io.File
import java.util.Locale
import java.util.TimeZone

internal class PushNodeApiService(
    private val appId: String, private val appApiKey: String
) {
    /**
     * Built once per service instance, although appId and appApiKey are also passed on every
     * request below.
     */
    private val apiClient: PushNodeApiClient = PushNodeApiClient(
        accountAuthenticationHash = "", appApiKey = appApiKey, appId = appId
    )

    /**
     * Throws when Networking reports offline. Callers rely on their own try/catch to turn it into
     * a failed result.
     */
    private fun throwNoInternetConnectionExceptionIfNeeded(context: Context) {
        if (Networking.isOnline(context)) return
        throw PushNodeNoInternetConnectionException()
    }

    /**
     * Sends one notification action to the server. The response's success flag and message are
     * copied, but its data is discarded, so the returned data is always null.
     */
    internal fun notificationActionCreate(
        context: Context,
        notificationId: String,
        deviceNanoId: String,
        type: PNNotificationDeviceActionType,
        createdAt: Long
    ): PushNodeApiResult {
        // Any Exception thrown in this block, including the connectivity one, becomes
        // success=false with the exception message, which may itself be null.
        val result = try {
            throwNoInternetConnectionExceptionIfNeeded(context)
            val result = apiClient.notificationActionCreate(
                appId = appId,
                appApiKey = appApiKey,
                notificationId = notificationId,
                deviceNanoId = deviceNanoId,
                type = type,
                createdAt = createdAt
            )
            PushNodeLogger.log(TAG, "notificationActionCreate / result -> $result", PushNode.LogLevel.DEBUG)
            PushNodeApiResult(success = result.success, message = result.message, data = null)
        } catch (exception: Exception) {
            PushNodeLogger.log(TAG, "notificationActionCreate / Exception -> ${exception.message}", PushNode.LogLevel.ERROR)
            PushNodeApiResult(success = false, message = exception.message, data = null)
        }
        return result
    }

    /**
     * Creates or updates the device record on the server, passing every nullable field through
     * unchanged. Unlike notificationActionCreate, this method returns the response data to the
     * caller.
     */
    internal fun deviceCreateOrUpdate(
        context: Context,
        nanoId: String?,
        type: PNDeviceType,
        model: String?,
        manufacturer: String?,
        os: PNDeviceOS,
        systemVersion: String?,
        systemAPI: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        firstSessionMillis: Long?,
        lastSessionMillis: Long?,
        registered: Boolean,
        unregisteredAt: Long?,
        pushToken: String,
        customUserId: String?,
        email: String?,
        locale: Locale?,
        timezone: TimeZone?
    ): PushNodeApiResult {
        // Same failure handling as notificationActionCreate: offline or thrown exceptions yield
        // success=false and null data.
        val result = try {
            throwNoInternetConnectionExceptionIfNeeded(context)
            val result = apiClient.deviceCreateOrUpdate(
                appId = appId,
                appApiKey = appApiKey,
                nanoId = nanoId,
                type = type,
                model = model,
                manufacturer = manufacturer,
                os = os,
                systemVersion = systemVersion,
                systemAPI = systemAPI,
                appVersion = appVersion,
                appVersionCode = appVersionCode,
                sessionCount = sessionCount,
                firstSessionMillis = firstSessionMillis,
                lastSessionMillis = lastSessionMillis,
                registered = registered,
                unregisteredAt = unregisteredAt,
                pushToken = pushToken,
                customUserId = customUserId,
                email = email,
                locale = locale,
                timezone = timezone,
            )
            PushNodeLogger.log(TAG, "deviceCreateOrUpdate / result -> $result", PushNode.LogLevel.DEBUG)
            PushNodeApiResult(success = result.success, message = result.message, data = result.data)
        } catch (exception: Exception) {
            PushNodeLogger.log(TAG, "deviceCreateOrUpdate / Exception -> ${exception.message}", PushNode.LogLevel.ERROR)
            PushNodeApiResult(success = false, message = exception.message, data = null)
        }
        return result
    }

    companion object {

        const val TAG = "PushNodeApiService"

        /**
         * Returns true only if the client reports success, the destination file exists afterwards,
         * and it is non-empty. For example, a successful response that leaves a 0-byte file yields
         * false.
         */
        internal fun downloadFile(context: Context, url: String, destinationFile: File): Boolean {
            return try {
                // Being offline is signalled by throwing, so the catch below logs it and returns
                // false like any other failure.
                if (Networking.isOnline(context).not()) {
                    throw PushNodeNoInternetConnectionException()
                }
                val result = PushNodeApiClient.downloadFile(url = url, destinationFile = destinationFile)
                PushNodeLogger.log(TAG, "downloadFile / result -> $result", PushNode.LogLevel.DEBUG)
                if (result.success.not()) return false
                if (destinationFile.exists().not()) return false
                destinationFile.length() > 0
            } catch (ex: Exception) {
                PushNodeLogger.log(TAG, "downloadFile / Exception -> ${ex.message}", PushNode.LogLevel.ERROR)
                false
            }
        }
    }
}
