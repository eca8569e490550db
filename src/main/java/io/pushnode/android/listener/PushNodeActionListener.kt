/*
 * Callbacks for SDK initialization and for a PushNodeRemoteMessage being received, dismissed or
 * clicked; implementers supply each reaction.
 */
package io.pushnode.android.listener

import io.pushnode.android.data.model.PushNodeRemoteMessage

interface PushNodeActionListener {

    fun onInitialized()

    fun onNotificationReceived(message: PushNodeRemoteMessage)

    fun onNotificationDismissed(message: PushNodeRemoteMessage)

    fun onNotificationClicked(message: PushNodeRemoteMessage)
}
