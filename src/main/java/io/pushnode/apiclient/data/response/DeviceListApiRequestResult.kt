/*
 * Turns the JSON array under "data" in a wrapped ApiRequestResult into a list of PNDevice objects.
 * The lazy delegate parses it on the first read of data and caches the result. Parsing is
 * all-or-nothing: any exception inside the loop throws away every device already built and yields
 * an empty list. equals and hashCode use only the wrapped result, so two instances built from
 * equal results compare equal whatever their parsed lists hold.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNDevice
import org.json.JSONObject

/**
 * The api request result: list of devices
 * @constructor
 * @param [apiResult] The [ApiRequestResult] json result
 */
public class DeviceListApiRequestResult(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
    // ------------------------------------------------------------------------
    // Computed properties

    /**
     * Obtain the data result as a PNDevice List, or an empty list if parsing fails
     */
    public val data: List<PNDevice> by lazy {
        try {
            // This runs only on the first read of data, because the whole block sits inside the
            // lazy initializer.
            println("DeviceListApiRequestResult / result -> ${apiResult.result}")

            val list = mutableListOf<PNDevice>()

            // A result that is not a JSONObject, or that has no "data" array, leaves list empty
            // without throwing; for example, a JSON array at the top level gives an empty list.
            val data = (apiResult.result as? JSONObject)?.optJSONArray("data")
            if (data != null) {
                for (i in 0 until data.length()) {
                    val obj = data.getJSONObject(i)
                    // appId, nanoId, os, type, createdAt and registered use get* calls, which
                    // throw JSONException when the key is missing or has the wrong type; the other
                    // fields use opt* calls and fall back to an empty string or 0.
                    val appId = obj.getString("appId")
                    val nanoId = obj.getString("nanoId")
                    val email = obj.optString("email")
                    val customUserId = obj.optString("customUserId")
                    val os = PNDeviceOS.getFromName(obj.getString("os"))
                    val osVersion = obj.optString("osVersion")
                    val osApi = obj.optString("osApi")
                    val type = PNDeviceType.getFromName(obj.getString("type"))
                    val model = obj.optString("model")
                    val manufacturer = obj.optString("manufacturer")
                    val appVersion = obj.optString("appVersion")
                    val appVersionCode = obj.optInt("appVersionCode")
                    val sessionCount = obj.optInt("sessionCount")
                    val country = obj.optString("country")
                    val language = obj.optString("language")
                    val timezone = obj.optString("timezone")
                    val firstSession = obj.optLong("firstSession")
                    val lastSession = obj.optLong("lastSession")
                    val unRegisteredAt = obj.optLong("unRegisteredAt")
                    val createdAt = obj.getLong("createdAt")
                    val registered = obj.getBoolean("registered")

                    val device = PNDevice(
                        appId = appId,
                        nanoId = nanoId,
                        email = email,
                        customUserId = customUserId,
                        os = os,
                        osVersion = osVersion,
                        osApi = osApi,
                        type = type,
                        model = model,
                        manufacturer = manufacturer,
                        appVersion = appVersion,
                        appVersionCode = appVersionCode,
                        sessionCount = sessionCount,
                        country = country,
                        language = language,
                        timezone = timezone,
                        firstSession = firstSession,
                        lastSession = lastSession,
                        unRegisteredAt = unRegisteredAt,
                        createdAt = createdAt,
                        registered = registered,
                    )

                    list.add(device)
                }
            }

            return@lazy list
        } catch (ex: Exception) {
            // Any failure lands here, even one on the last element, so a partial list is never
            // returned.
            return@lazy listOf<PNDevice>()
        }
    }


    // ------------------------------------------------------------------------
    // Override methods
    override fun toString(): String {
        // Interpolating data forces the lazy parse, so printing an instance also triggers the
        // println in the initializer.
        return "DeviceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    /**
     * Only apiResult is compared, since data is derived from it and need not be checked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceListApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
