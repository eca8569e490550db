/*
 * Wraps the Firebase Messaging token fetch and topic subscription in blocking calls that each wait
 * up to 120 seconds, and turns every failure into null or false. A forced refresh deletes the
 * current token before fetching a new one. Callers must run these off the main thread, where
 * Tasks.await throws.
 */
package io.pushnode.android.internal.extension

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

private const val TAG = "FirebaseMessagingEXT"
private val maxWaitTime: Long = 120L
private val maxWaitTimeUnit: TimeUnit = TimeUnit.SECONDS

/**
 * With forceRefresh set, the worst case waits 240 seconds: 120 for the delete and 120 for the new
 * token.
 */
fun FirebaseMessaging.getOrRefreshPushToken(forceRefresh: Boolean): String? {
    if (forceRefresh) {
        try {
            val deleteTask = this.deleteToken()
            // A delete that fails or times out returns null, so the old token is never returned
            // as a refreshed one.
            Tasks.await(deleteTask, maxWaitTime, maxWaitTimeUnit)
            if (!deleteTask.isSuccessful) {
                return null
            }
        } catch (_: Exception) {
            return null
        }
    }

    try {
        val token = this.token
        Tasks.await(token, maxWaitTime, maxWaitTimeUnit)

        if (!token.isComplete) {
            return null
        }

        if (!token.isSuccessful) {
            return null
        }

        return token.result
    } catch (e: Exception) {
        return null
    }
}

/**
 * Returns true only when the subscription task completes successfully within the wait.
 */
fun FirebaseMessaging.subscribeToSendToAllTopic(topicName: String): Boolean {
    try {
        val task: Task<Void> = this.subscribeToTopic(topicName)

        Tasks.await(task, maxWaitTime, maxWaitTimeUnit)

        if (!task.isComplete) {
            return false
        }

        if (!task.isSuccessful) {
            return false
        }

        return true
    } catch (_: Exception) {
        return false
    }
}
