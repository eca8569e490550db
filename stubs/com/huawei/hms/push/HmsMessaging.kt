// Stand-in for Huawei Push's HmsMessaging: topic subscriptions are kept in memory.
package com.huawei.hms.push

import android.content.Context
import com.huawei.hmf.tasks.Task

class HmsMessaging private constructor() {

    private val topics = mutableSetOf<String>()

    @Synchronized
    fun subscribe(topic: String): Task<Void> {
        topics.add(topic)
        return Task(null)
    }

    companion object {
        private val instance = HmsMessaging()

        @JvmStatic
        fun getInstance(context: Context): HmsMessaging = instance
    }
}
