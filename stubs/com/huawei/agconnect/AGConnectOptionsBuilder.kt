// Stand-in for AppGallery Connect's options: read from the app's agconnect-services.json asset, where a
// path such as "client/app_id" names nested keys.
package com.huawei.agconnect

import android.content.Context
import org.json.JSONObject

class AGConnectOptionsBuilder {

    fun build(context: Context): AGConnectOptions =
        AGConnectOptions(JSONObject(context.assets.open("agconnect-services.json").bufferedReader().use { it.readText() }))
}

class AGConnectOptions(private val json: JSONObject) {

    fun getString(path: String): String? {
        val keys = path.split("/")
        var node: JSONObject? = json
        keys.dropLast(1).forEach { node = node?.optJSONObject(it) }
        return node?.optString(keys.last())?.takeIf { it.isNotEmpty() }
    }
}
