// Stand-in for Firebase Messaging, which cannot be had here: only the members the SDK calls.
// The push token is generated on first request and kept until deleted.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private var storedToken: String? = null
    private val topics = mutableSetOf<String>()

    val token: Task<String>
        /**
         * Already complete, unlike Firebase, whose token task finishes later.
         */
        @Synchronized get() = Tasks.forResult(storedToken ?: UUID.randomUUID().toString().also { storedToken = it })

    @Synchronized
    fun deleteToken(): Task<Void> {
        storedToken = null
        return Tasks.forResult(null)
    }

    @Synchronized
    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
