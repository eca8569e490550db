/*
 * Holds one compile-time Int constant, 655, named POST_NOTIFICATIONS.
 */
package io.pushnode.android.constants

object PushNodeRequestCode {
    const val POST_NOTIFICATIONS = 655
}
