/*
 * Receives broadcasts for scheduled background jobs. It stops quietly when the context or intent
 * is missing or the device is offline; otherwise it enters goAsync.
 */
package io.pushnode.android.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.pushnode.android.internal.extension.goAsync
import io.pushnode.android.internal.util.Networking

open class BackgroundScheduledJobBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val notNullContext: Context = context ?: return
        intent ?: return
        // An offline delivery is simply dropped, and nothing in this receiver schedules it again.
        if (Networking.isOnline(notNullContext).not()) {
            return
        }
        goAsync {
        }
    }

    companion object {
        const val TAG = "BackgroundScheduledJobBroadcastReceiver"
    }
}
