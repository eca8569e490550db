/*
 * Parses the "data" array of a wrapped ApiRequestResult into PNMaintenance windows and caches the
 * list after the first read. Each window has a start and an end, given both as a string and as a
 * millisecond value. Any exception while parsing yields an empty list, and equality rests only on
 * the wrapped result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNMaintenance
import org.json.JSONObject

/**
 * The api request result: list of Maintenance
 * @constructor
 * @param [apiResult] The [ApiRequestResult] json result
 */
public class MaintenanceListApiRequestResult(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
    // ------------------------------------------------------------------------
    // Computed properties

    /**
     * Obtain the data result as a PNMaintenance List, or an empty list if parsing fails
     */
    public val data: List<PNMaintenance> by lazy {
        try {
            val list = mutableListOf<PNMaintenance>()

            val data = (apiResult.result as? JSONObject)?.optJSONArray("data")
            if (data != null) {
                for (i in 0 until data.length()) {
                    val obj = data.getJSONObject(i)
                    // All four keys are read with get* calls, so a window missing any of them, or
                    // with a non-numeric millis value, throws and empties the whole list.
                    val startAt = obj.getString("startAt")
                    val startAtMillis = obj.getLong("startAtMillis")
                    val endAt = obj.getString("endAt")
                    val endAtMillis = obj.getLong("endAtMillis")

                    val maintenance = PNMaintenance(
                        startAt = startAt,
                        startAtMillis = startAtMillis,
                        endAt = endAt,
                        endAtMillis = endAtMillis
                    )

                    list.add(maintenance)
                }
            }

            return@lazy list
        } catch (ex: Exception) {
            return@lazy listOf<PNMaintenance>()
        }
    }


    // ------------------------------------------------------------------------
    // Override methods
    override fun toString(): String {
        // Reading data here runs the lazy parse if it has not run yet.
        return "MaintenanceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MaintenanceListApiRequestResult

        // Equality and hashCode both follow apiResult alone, which keeps them consistent with each
        // other.
        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
