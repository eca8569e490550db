/*
 * Parses a segment list response into PNSegment objects, building each one from an element of the
 * "data" array together with that element's "constraints" array. Parsing runs once, on the first
 * read of data, and is all or nothing. If an element is not an object or lacks a required field,
 * the whole list is emptied, while a single constraint that fails to build is only skipped.
 * Equality and hashing use the wrapped ApiRequestResult alone.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNSegment
import org.json.JSONObject

class SegmentListApiRequestResult(private val apiResult: ApiRequestResult) : BaseApiRequestResult(apiResult) {

    /**
     * Cached after the first access. A result that is not a JSONObject, or a missing "data" array,
     * gives an empty list.
     */
    val data: List<PNSegment> by lazy {
        val list = arrayListOf<PNSegment>()

        if(apiResult.result is JSONObject) {

        }

        val jsonObj = apiResult.result as? JSONObject
        val jsonArr = try {
            // list is still empty here, so this returns an empty list.
            jsonObj?.optJSONArray("data") ?: return@lazy list
        } catch (e: Exception) {
            e.printStackTrace()
            return@lazy listOf()
        }
        // Suppose the data array holds three segments and the second lacks "name". The loop adds
        // the first, then the catch below returns an empty list, so callers see none of the three.
        for(i in 0 until jsonArr.length()) {
            val item = try {
                jsonArr.getJSONObject(i)
            } catch (e: Exception) {
                e.printStackTrace()
                return@lazy listOf()
            }

            // The constraint list is rebuilt for each element, so every segment carries only its
            // own constraints.
            val constraintList = arrayListOf<PNNConstraint>()
            val constraints = item.optJSONArray("constraints")

            if(constraints != null) {
                for(x in 0 until constraints.length()) {
                    val constraint = try {
                        constraints.getJSONObject(x)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@lazy listOf()
                    }

                    val constraint1 = try {
                        val field = if(constraint.has("field") && !constraint.isNull("field"))
                            constraint.optString("field") else null
                        val value = if(constraint.has("value") && !constraint.isNull("value"))
                            constraint.optString("value") else null
                        val operator = if(constraint.has("operator"))
                            // The operator and relation strings go through the enum lookups. Any
                            // exception there is caught below and drops only this constraint.
                            PNConstrainOperator.getFromName(constraint.optString("operator")) else null
                        val relation = if(constraint.has("relation"))
                            PNConstraintRelation.getFromRelation(constraint.optString("relation")) else null

                        PNNConstraint(operator, field, relation, value)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // A constraint that could not be built is skipped without affecting the
                    // others.
                    if(constraint1 == null) continue

                    try {
                        constraintList.add(constraint1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@lazy listOf()
                    }
                }
            }

            // nanoId, appId, name, active and createdAt must be present with the right types, or
            // the whole list is discarded. A missing updatedAt falls back to 0.
            try {
                list.add(
                    PNSegment(
                        nanoId = item.getString("nanoId"),
                        appId = item.getString("appId"),
                        name = item.getString("name"),
                        active = item.getBoolean("active"),
                        constraints = constraintList.toTypedArray(),
                        createdAt = item.getLong("createdAt"),
                        updatedAt = item.optLong("updatedAt")
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return@lazy listOf()
            }
        }

        // Holds one segment per array element, in array order.
        list
    }

    override fun toString(): String {
        // Printing data forces the lazy parse if it has not run yet.
        return "SegmentListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    /**
     * Two results are equal when their apiResult values are equal. data is not compared because it
     * is derived only from apiResult.
     */
    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(SegmentListApiRequestResult::class.java != other?.javaClass) return false

        other as SegmentListApiRequestResult

        if(apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }

}
