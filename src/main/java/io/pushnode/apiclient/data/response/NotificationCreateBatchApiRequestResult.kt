package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.NotificationCreateSingleResult
import io.pushnode.apiclient.internal.extension.isNull
import org.json.JSONObject

/**
 * The api request result to create list of notifications
 * @constructor
 * @param [apiResult] The [ApiRequestResult] json result
 */
public class NotificationCreateBatchApiRequestResult(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
    // ------------------------------------------------------------------------
    // Computed properties

    /**
     * Obtain the single result responses, or an empty list if parsing fails
     */
    public val data: List<NotificationCreateSingleResult> by lazy {
        // One malformed entry discards every entry, returning an empty list.
        try {
            val list = mutableListOf<NotificationCreateSingleResult>()
            val data = (apiResult.result as? JSONObject)?.optJSONArray("data")

            if (data != null) {
                for (i in 0 until data.length()) {
                    val obj = data.getJSONObject(i)
                    // optString returns "" when "message" is absent, so errorString is never null
                    // here.
                    val errorString = obj.optString("message")
                    // success is set from isNull() on the message, so its value follows whatever
                    // that extension reports for "".
                    val messageIsNull = errorString.isNull()
                    // A missing notificationId becomes "".
                    val notificationId = obj.optString("notificationId")

                    val item = NotificationCreateSingleResult(
                        success = messageIsNull,
                        message = errorString,
                        notificationId = notificationId,
                    )

                    list.add(item)
                }
            }

            return@lazy list
        } catch (ex: Exception) {
            return@lazy listOf<NotificationCreateSingleResult>()
        }
    }


    // ------------------------------------------------------------------------
    // Override methods
    override fun toString(): String {
        // Unlike the list results, this does not include data, so printing does not trigger
        // parsing.
        return "NotificationCreateBatchApiRequestResult(apiResult=$apiResult)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationCreateBatchApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
