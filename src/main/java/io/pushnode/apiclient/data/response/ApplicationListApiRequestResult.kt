/*
 * Wraps a raw API result and turns its "data" JSON array into a list of PNApplication objects on
 * first access. Status, success and message come from BaseApiRequestResult. Equality and hashing
 * use only the wrapped result, so two wrappers of equal results are equal whether or not either
 * list has been built.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNApplicationType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNApplication
import org.json.JSONObject

class ApplicationListApiRequestResult internal constructor(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {

    /**
     * The list is built once, on the first read; toString also triggers that read. If the result
     * is not a JSONObject or has no "data" array, the list is empty.
     */
    val data: List<PNApplication> by lazy {
        try {
            val list = mutableListOf<PNApplication>()

            ((apiResult.result as? JSONObject)?.optJSONArray("data"))?.also { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    jsonArray.getJSONObject(i).also { jsonObject ->

                        val appId = jsonObject.getString("appId")
                        val apiKey = jsonObject.getString("apiKey")
                        val name = jsonObject.getString("name")

                        // The optional fields fall back to org.json defaults: an empty string for
                        // absent text and 0 for an absent updatedAt.
                        list.add(PNApplication(
                            appId,
                            apiKey,
                            name,
                            jsonObject.optString("description"),
                            jsonObject.optString("packageName"),
                            jsonObject.optString("packageAppId"),
                            PNApplicationType.getFromValue(jsonObject.getInt("type")),
                            jsonObject.getLong("createdAt"),
                            jsonObject.optLong("updatedAt")
                        ))
                    }
                }
            }
            list
        } catch (ex: Exception) {
            listOf()
        }
    }



    override fun toString(): String {
        return "ApplicationListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApplicationListApiRequestResult

        // Comparing the wrapped result is enough, because data is derived entirely from it.
        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
