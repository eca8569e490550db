/*
 * Parses the single notification schedule under "data" in a wrapped ApiRequestResult into a
 * PNNotificationSchedule, including its constraints, vibration pattern and optional delivery
 * stats, and caches it on the first read of data. Each constraint is parsed inside its own try, so
 * a bad constraint is dropped while the rest survive. Any other failure, such as a missing
 * required key, makes data null. Equality and hashCode depend only on the wrapped result.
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

/**
 * The base api request result to create / update a notification
 * @constructor
 * @param [apiResult] The [ApiRequestResult] json result
 */
public class NotificationCreateUpdateApiRequestResult(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
    // ------------------------------------------------------------------------
    // Computed properties

    /**
     * Obtain the result data, or null if it is missing or parsing fails
     */
    public val data: PNNotificationSchedule? by lazy {
        try {
            // getJSONObject throws when the key is absent, so a missing "data" reaches the catch;
            // the elvis return only fires when the result is not a JSONObject at all. Both paths
            // give null.
            val data = (apiResult.result as? JSONObject)?.getJSONObject("data")
                ?: return@lazy null

            val constraints = mutableListOf<PNNConstraint>()
            val vibrationPattern = mutableListOf<Long>()

            val constraintsJson = data.optJSONArray("constraints")
            if (constraintsJson != null) {
                for (i in 0 until constraintsJson.length()) {
                    // This call sits outside the inner try, so an element that is not a JSON
                    // object ends the whole parse with null rather than being skipped.
                    val constraintJson = constraintsJson.getJSONObject(i)

                    // A malformed constraint is skipped instead of failing the whole result
                    val newConstraint = try {
                        // The has and isNull checks turn both an absent key and an explicit JSON
                        // null into a Kotlin null, rather than relying on what optString would
                        // return for them.
                        val field = if (constraintJson.has("field") && constraintJson.isNull("field").not()) {
                            constraintJson.optString("field")
                        } else {
                            null
                        }

                        val value = if (constraintJson.has("value") && constraintJson.isNull("value").not()) {
                            constraintJson.optString("value")
                        } else {
                            null
                        }

                        // The JSON key "operator" feeds the andOr argument of the constraint.
                        val operator = if (constraintJson.has("operator") && constraintJson.isNull("operator").not()) {
                            PNConstrainOperator.getFromName(constraintJson.optString("operator"))
                        } else {
                            null
                        }

                        val relation = if (constraintJson.has("relation") && constraintJson.isNull("relation").not()) {
                            PNConstraintRelation.getFromRelation(constraintJson.optString("relation"))
                        } else {
                            null
                        }

                        PNNConstraint(
                            andOr = operator,
                            field = field,
                            relation = relation,
                            value = value,
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }

                    if (newConstraint != null) {
                        constraints.add(newConstraint)
                    }
                }
            }

            val vibrationPatternJson = data.optJSONArray("vibrationPattern")
            if (vibrationPatternJson != null) {
                for (i in 0 until vibrationPatternJson.length()) {
                    // optLong yields 0 for an entry that is not a number, so such entries stay in
                    // the pattern as 0 instead of being dropped; for example, [100, "x", 200]
                    // becomes [100, 0, 200].
                    val rawValue = vibrationPatternJson.optLong(i)
                    vibrationPattern.add(rawValue)
                }
            }

            // --------------------
            // Stats
            val statsJson = data.optJSONObject("stats")
            // Stats are optional: with no "stats" object the schedule carries null, and each
            // counter missing inside the object defaults to 0.
            val stats = if (statsJson != null) {
                PNNotificationScheduleStats(
                    sentCount = statsJson.optInt("sentCount", 0),
                    notSentCount = statsJson.optInt("notSentCount", 0),
                    deliveredCount = statsJson.optInt("deliveredCount", 0),
                    clickedCount = statsJson.optInt("clickedCount", 0),
                    dismissedCount = statsJson.optInt("dismissedCount", 0),
                )
            } else {
                null
            }


            // notificationId, appId, title, content, bypassDND, androidLockscreenVisibility,
            // silent, androidNotificationPriority, timeToLiveDays, sendAfter and state are
            // required through get* calls, and any missing one sends control to the catch; the
            // remaining string fields default to an empty string and completedAt defaults to 0.
            return@lazy PNNotificationSchedule(
                notificationId = data.getString("notificationId"),
                appId = data.getString("appId"),
                segmentId = data.optString("segmentId"),
                title = data.getString("title"),
                subtitle = data.optString("subtitle"),
                content = data.getString("content"),
                ticker = data.optString("ticker"),
                androidChannelName = data.optString("androidChannelName"),
                constraints = constraints.toTypedArray(),
                threadId = data.optString("threadId"),
                largeImageUrl = data.optString("largeImageUrl"),
                bigPictureUrl = data.optString("bigPictureUrl"),
                vibrationPattern = vibrationPattern.toTypedArray(),
                lightColor = data.optString("lightColor"),
                bypassDND = data.getBoolean("bypassDND"),
                androidLockscreenVisibility = PNAndroidLockScreenVisibility.getFrom(data.getInt("androidLockscreenVisibility")),
                isSilent = data.getBoolean("silent"),
                data = data.optString("data"),
                androidNotificationPriority = PNAndroidNotificationPriority.getFrom(data.getInt("androidNotificationPriority")),
                timeToLiveDays = data.getInt("timeToLiveDays"),
                completedAt = data.optLong("completedAt"),
                sendAfter = data.getLong("sendAfter"),
                state = PNNotificationScheduleState.getFrom(data.getInt("state")),
                stats = stats,
            )
        } catch (ex: Exception) {
            // The stack trace goes to standard error, and the caller sees only a null data.
            ex.printStackTrace()
            return@lazy null
        }
    }


    // ------------------------------------------------------------------------
    // Override methods
    override fun toString(): String {
        // data is left out of this string, so printing an instance does not trigger the lazy
        // parse.
        return "NotificationCreateUpdateApiRequestResult(apiResult=$apiResult)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationCreateUpdateApiRequestResult

        // Only apiResult is compared, matching hashCode below.
        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
