/*
 * Wraps the result of a device create or update call and exposes its "data" string lazily.
 * Equality and hashing rely only on the wrapped result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import org.json.JSONObject

class DeviceCreateUpdateApiRequestResult internal constructor(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult)  {

    /**
     * The value is null when the result is not a JSONObject, and an empty string when the "data"
     * key is absent.
     */
    val data: String? by lazy {
        try {
            (apiResult.result as? JSONObject)?.optString("data")
        } catch (ex: Exception) {
            null
        }
    }

    override fun toString(): String {
        // The data value appears here under the label nanoId.
        return "DeviceCreateUpdateApiRequestResult(apiResult=$apiResult, nanoId=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceCreateUpdateApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
