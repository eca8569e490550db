package io.pushnode.apiclient.data.model

/**
 * API request result.
 * @property httpCode Response HTTP Code
 * @property success Is response successful
 * @property message Response message (description, error)
 * @property result Response payload
 * */
data class ApiRequestResult(
    val httpCode: Int,
    val success: Boolean,
    val message: String?,
    val result: Any?
) {

    /**
     * The class check means a subclass instance never equals an ApiRequestResult. The result
     * payload is compared with its own equals, so two results with equal-content payloads match
     * only if that payload type defines equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (ApiRequestResult::class.java != other?.javaClass) return false
        other as ApiRequestResult
        if (httpCode != other.httpCode) return false
        if (success != other.success) return false
        if (message != other.message) return false
        if (result != other.result) return false
        return true
    }

    /**
     * Mixes fields with the usual 31 multiplier in the same order equals compares them; a null
     * message or result adds 0. Must stay consistent with equals if a field is added.
     */
    override fun hashCode(): Int {
        var hash = httpCode
        hash = 31 * hash + success.hashCode()
        hash = 31 * hash + (message?.hashCode() ?: 0)
        hash = 31 * hash + (result?.hashCode() ?: 0)
        return hash
    }

    override fun toString(): String {
        // The label differs from the class name, so log searches for "ApiRequestResult" will not
        // find this text.
        return "LightHttpApiResult(httpCode=$httpCode, success=$success, message=$message, result=$result)"
    }
}
