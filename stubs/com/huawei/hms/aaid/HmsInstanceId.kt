// Stand-in for Huawei's HmsInstanceId: one push token per app id and scope, generated on first request
// and kept until deleted.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

class HmsInstanceId private constructor() {

    private val tokens = mutableMapOf<String, String>()

    @Synchronized
    fun getToken(appId: String, scope: String): String =
        tokens.getOrPut("$appId/$scope") { UUID.randomUUID().toString().replace("-", "") }

    @Synchronized
    fun deleteToken(appId: String, scope: String) {
        tokens.remove("$appId/$scope")
    }

    companion object {
        private val instance = HmsInstanceId()

        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = instance
    }
}
