/*
 * Fetches or refreshes an HMS push token for the app id read from the AGConnect config, and
 * subscribes to a topic with a 120-second blocking wait.
 */
package io.pushnode.android.internal.extension

import android.content.Context
import com.huawei.agconnect.AGConnectOptionsBuilder
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.HmsMessaging
import java.util.concurrent.TimeUnit

private val maxWaitTime = 120L
private val maxWaitTimeUnit = TimeUnit.SECONDS

fun HmsMessaging.getOrRefreshPushToken(
    context: Context,
    forceRefresh: Boolean
): String? {
    val appId = AGConnectOptionsBuilder().build(context).getString("client/app_id")!!

    if (forceRefresh) {
        try {
            // A failed delete is only printed, and the token fetch below still runs.
            HmsInstanceId.getInstance(context).deleteToken(appId, "HCM")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    try {
        // Any exception here is printed, and the function then returns null.
        return HmsInstanceId.getInstance(context).getToken(appId, "HCM")
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

fun HmsMessaging.subscribeToSendToAllTopic(topicName: String): Boolean {
    try {
        val task = this.subscribe(topicName)

        // A timeout or task failure throws, and the code falls through to false.
        Tasks.await(task, maxWaitTime, maxWaitTimeUnit)

        if (!task.isComplete) {
            return false
        }

        if (!task.isSuccessful) {
            return false
        }

        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return false
}
