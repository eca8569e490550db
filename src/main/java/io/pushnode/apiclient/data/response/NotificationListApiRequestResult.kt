/*
 * Turns the JSON body of a notification list response into PNNotificationSchedule objects, parsing
 * once on the first read of data. Each element of the "data" array becomes one schedule. Before
 * the schedule is built, the element's "constraints" array becomes PNNConstraint values and its
 * "vibrationPattern" array becomes longs. Parsing is all or nothing for elements: a malformed
 * element or a missing required field empties the whole list, while a constraint that fails to
 * build is only skipped. Equality and hashing use only the wrapped ApiRequestResult, since data is
 * derived from it.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.data.model.PNNotificationScheduleStats
import org.json.JSONObject

class NotificationListApiRequestResult(private val apiResult: ApiRequestResult) : BaseApiRequestResult(apiResult) {

    /**
     * Computed on first access and cached by lazy. A result that is not a JSONObject, or that has
     * no "data" array, yields an empty list.
     */
    val data: List<PNNotificationSchedule> by lazy {
        val list = arrayListOf<PNNotificationSchedule>()

        val jsonObj = apiResult.result as? JSONObject
        val jsonArr = try {
            // list is still empty at this point, so this early return gives an empty list when
            // "data" is absent or not an array.
            jsonObj?.optJSONArray("data") ?: return@lazy list
        } catch (e: Exception) {
            e.printStackTrace()
            return@lazy listOf()
        }
        for(i in 0 until jsonArr.length()) {
            // An element that is not a JSON object discards everything parsed so far. For example,
            // a data array of [{...}, 5] gives an empty list, not one schedule.
            val item = try {
                jsonArr.getJSONObject(i)
            } catch (e: Exception) {
                e.printStackTrace()
                return@lazy listOf()
            }

            // A fresh list is made for each element, so constraints never carry over from one
            // schedule to the next.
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

                    // Any exception while reading this one constraint turns it into null, so only
                    // that entry is skipped and the schedule still parses.
                    val constraint1 = try {
                        // Checking has and isNull keeps a JSON null from being read as text, so
                        // field and value stay null instead.
                        val field = if(constraint.has("field") && !constraint.isNull("field"))
                            constraint.optString("field") else null
                        val value = if(constraint.has("value") && !constraint.isNull("value"))
                            constraint.optString("value") else null
                        val operator = if(constraint.has("operator"))
                            PNConstrainOperator.getFromName(constraint.optString("operator")) else null
                        val relation = if(constraint.has("relation"))
                            PNConstraintRelation.getFromRelation(constraint.optString("relation")) else null

                        PNNConstraint(operator, field, relation, value)
                    } catch (e: Exception) {
                        null
                    }

                    if(constraint1 == null) continue

                    try {
                        constraintList.add(constraint1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@lazy listOf()
                    }
                }
            }

            // The getString, getBoolean, getInt and getLong reads below throw when their key is
            // missing or has the wrong type, and the catch at the end then empties the whole list.
            // The opt reads fall back to defaults instead.
            try {
                val vibPattern = arrayListOf<Long>()
                val vibPatternJson = item.optJSONArray("vibrationPattern")

                if(vibPatternJson != null) {
                    for(x in 0 until vibPatternJson.length()) {
                        // optLong yields 0 for an entry that is not a number, so a pattern of
                        // [100, "x", 200] becomes [100, 0, 200].
                        val value = vibPatternJson.optLong(x)
                        vibPattern.add(value)
                    }
                }


                // Without a "stats" object the schedule gets null stats. When the object is
                // present, each missing count defaults to 0.
                val statsObj = item.optJSONObject("stats")


                list.add(
                    PNNotificationSchedule(
                        item.getString("notificationId"),
                        item.getString("appId"),
                        item.optString("segmentId"),
                        item.getString("title"),
                        item.optString("subtitle"),
                        item.getString("content"),
                        item.optString("ticker"),
                        item.optString("androidChannelName"),
                        constraintList.toTypedArray(),
                        item.optString("threadId"),
                        item.optString("largeImageUrl"),
                        item.optString("bigPictureUrl"),
                        vibPattern.toTypedArray(),
                        item.optString("lightColor"),
                        item.getBoolean("bypassDND"),
                        PNAndroidLockScreenVisibility.getFrom(item.getInt("androidLockscreenVisibility")),
                        item.getBoolean("silent"),
                        item.optString("data"),
                        PNAndroidNotificationPriority.getFrom(item.getInt("androidNotificationPriority")),
                        item.getInt("timeToLiveDays"),
                        item.optLong("completedAt"),
                        item.getLong("sendAfter"),
                        PNNotificationScheduleState.getFrom(item.getInt("state")),
                        if(statsObj != null) PNNotificationScheduleStats(
                            statsObj.optInt("sentCount", 0),
                            statsObj.optInt("notSentCount", 0),
                            statsObj.optInt("deliveredCount", 0),
                            statsObj.optInt("dismissedCount", 0),
                            statsObj.optInt("clickedCount", 0),
                        ) else null,
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return@lazy listOf()
            }
        }

        // Reached only when every element parsed, so the list holds one schedule per array
        // element, in array order.
        list
    }

    /**
     * Reading data here runs the lazy parse if it has not run yet.
     */
    override fun toString(): String {
        return "DeviceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    /**
     * Only apiResult is compared. data needs no check because it is computed from apiResult alone.
     */
    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        // The javaClass comparison rejects null as well as subclasses.
        if(NotificationListApiRequestResult::class.java != other?.javaClass) return false

        other as NotificationListApiRequestResult

        if(apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }

}
