/*
 * Exposes the HTTP code, the success flag and the server message of a wrapped ApiRequestResult.
 * Each value is read lazily, once, and subclasses add parsed payloads on top.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import org.json.JSONObject

open class BaseApiRequestResult(
    private val apiResult: ApiRequestResult
) {

    val code: Int by lazy {
        apiResult.httpCode
    }

    val success: Boolean by lazy {
        apiResult.success
    }

    /**
     * message is null when the result is not a JSONObject, and an empty string when the object has
     * no "message" key.
     */
    val message: String? by lazy {
        (apiResult.result as? JSONObject)?.optString("message")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }

    override fun toString(): String {
        return "BaseApiRequestResult(apiResult=$apiResult)"
    }
}
