/*
 * An unchecked exception type whose message is always an empty string.
 */
package io.pushnode.android.internal.exception

class PushNodeNotificationContentsException : RuntimeException("")
