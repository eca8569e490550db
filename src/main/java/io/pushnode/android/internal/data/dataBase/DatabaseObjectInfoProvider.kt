/*
 * Supplies the hashed table and column identifiers for the settings and notification-actions
 * tables. Each identifier is computed once, on first read, through the shared encode helper and
 * then cached by its lazy delegate.
 */
package io.pushnode.android.internal.data.dataBase

import io.pushnode.android.internal.util.Base64Util
import io.pushnode.android.internal.util.Hash

internal object DatabaseObjectInfoProvider {

    private const val TABLE_NAME_PREFIX = "push_node"

    // Database object names are stored as "_" + SHA-1 of their Base64 form.
    private fun encode(pInput: String?): String? {

        // Null or empty input yields null; the `!!` on every lazy name below holds only because
        // each literal is non-empty.
        if (null == pInput || pInput.isEmpty())
            return null

        // A null Base64 result falls back to an empty string, so a hash is still produced.
        val encodedValue = Base64Util.encode(pInput) ?: ""
        return "_" + Hash.sha1(encodedValue)
    }

    internal object Table {
        internal object Settings {
            /**
             * Editing any literal here changes the derived identifier, so it will no longer match
             * names derived from the old literal.
             */
            val table: String by lazy { encode("${TABLE_NAME_PREFIX}_settings")!! }

            object Field {
                val key: String by lazy { encode("key")!! }
                val value: String by lazy { encode("value")!! }
                val lastModifiedAt: String by lazy { encode("last_modified_at")!! }
            }
        }

        internal object NotificationActions {
            val table: String by lazy { encode("${TABLE_NAME_PREFIX}_notification_actions")!! }

            object Field {
                val localHash: String by lazy { encode("local_hash")!! }
                val notificationId: String by lazy { encode("notification_id")!! }
                val deviceNanoId: String by lazy { encode("device_nano_id")!! }
                val type: String by lazy { encode("type")!! }
                val createdAt: String by lazy { encode("created_at")!! }
            }
        }
    }
}
