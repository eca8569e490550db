/*
 * Parses the single segment returned by a segment create or update call into a PNSegment, once, on
 * the first read of data. The "constraints" array of the "data" object is turned into
 * PNNConstraint values first, and then the segment's required fields are read. data becomes null
 * if a required field is missing or has the wrong type, or if a constraint entry is not an object.
 * Equality and hashing rest on the wrapped ApiRequestResult only.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNSegment
import org.json.JSONObject

class SegmentCreateUpdateApiRequestResult(private val apiResult: ApiRequestResult) : BaseApiRequestResult(apiResult) {

    /**
     * Null when the result is not a JSONObject, has no "data" object, or any required segment
     * field fails to parse.
     */
    val data: PNSegment? by lazy {
        val item = try {
            val jsonObj = apiResult.result as? JSONObject
            // getJSONObject throws when "data" is absent or not an object, and the catch turns
            // that into null. The elvis only covers a result that is not a JSONObject.
            jsonObj?.getJSONObject("data") ?: return@lazy null
        } catch (e: Exception) {
            e.printStackTrace()
            return@lazy null
        }

        val constraintList = arrayListOf<PNNConstraint>()
        val constraints = item.optJSONArray("constraints")

        if(constraints != null) {
            for(x in 0 until constraints.length()) {
                val constraint = try {
                    constraints.getJSONObject(x)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@lazy null
                }

                val constraint1 = try {
                    val field = if(constraint.has("field") && !constraint.isNull("field"))
                        constraint.optString("field") else null
                    val value = if(constraint.has("value") && !constraint.isNull("value"))
                        constraint.optString("value") else null
                    // Each of the four keys is read only when it is present and not JSON null, so
                    // an explicit null leaves that part of the constraint null.
                    val operator = if(constraint.has("operator") && !constraint.isNull("operator"))
                        PNConstrainOperator.getFromName(constraint.optString("operator")) else null
                    val relation = if(constraint.has("relation") && !constraint.isNull("relation"))
                        PNConstraintRelation.getFromRelation(constraint.optString("relation")) else null

                    PNNConstraint(operator, field, relation, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // A constraint that threw while being built is dropped, and the remaining
                // constraints keep their order.
                if(constraint1 == null) continue

                try {
                    constraintList.add(constraint1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@lazy null
                }
            }
        }

        try {
            // createdAt is required here, while a missing updatedAt becomes 0 through optLong.
            PNSegment(
                nanoId = item.getString("nanoId"),
                appId = item.getString("appId"),
                name = item.getString("name"),
                active = item.getBoolean("active"),
                constraints = constraintList.toTypedArray(),
                createdAt = item.getLong("createdAt"),
                updatedAt = item.optLong("updatedAt")
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Unlike the list results, this does not print data, so calling it does not trigger parsing.
     */
    override fun toString(): String {
        return "SegmentCreateUpdateApiRequestResult(apiResult=$apiResult)"
    }

    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(SegmentCreateUpdateApiRequestResult::class.java != other?.javaClass) return false

        other as SegmentCreateUpdateApiRequestResult

        if(apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }

}
