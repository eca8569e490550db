/*
 * Turns the "data" array of an API result into certificate-pin entries, each holding a host and
 * its pin strings. Parsing is lazy and all-or-nothing, and equality depends only on the wrapped
 * result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import org.json.JSONObject

class CertificatePinsListApiRequestResult internal constructor(
    private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {

    val data: List<PNSSLCertificatePin> by lazy {
        try {
            val list = mutableListOf<PNSSLCertificatePin>()

            // One buffer is reused for every host's pins and cleared after each entry is added.
            val pins = mutableListOf<String>()

            ((apiResult.result as? JSONObject)?.optJSONArray("data"))?.also { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    jsonArray.getJSONObject(i).also { jsonObject ->

                        val host = jsonObject.getString("host")

                        jsonObject.getJSONArray("pins").also { pinsJsonArray ->
                            for (x in 0 until pinsJsonArray.length()) {
                                pinsJsonArray.getString(x).also { pin ->
                                    pins.add(pin)
                                }
                            }
                        }
                        // toTypedArray copies the buffer into a new array. Clearing it on the next
                        // line therefore does not empty the array already stored for this host.
                        list.add(PNSSLCertificatePin(host, pins.toTypedArray()))
                        pins.clear()
                    }
                }
            }
            list
        } catch (ex: Exception) {
            // A missing host or pins key, or a non-string pin, abandons the whole parse. The stack
            // trace is printed and an empty list is returned.
            ex.printStackTrace()
            listOf()
        }
    }

    override fun toString(): String {
        return "CertificatePinsListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificatePinsListApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
