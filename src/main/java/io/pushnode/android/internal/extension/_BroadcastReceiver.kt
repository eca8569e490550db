/*
 * Runs a suspend block for a broadcast receiver, keeping the broadcast pending through goAsync
 * until the coroutine ends.
 */
package io.pushnode.android.internal.extension

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun BroadcastReceiver.goAsync(
    coroutineScope: CoroutineScope = GlobalScope,
    block: suspend () -> Unit
) {
    val result = goAsync()
    coroutineScope.launch {
        try {
            block.invoke()
        } finally {
            // Runs even when the block throws.
            result.finish()
        }
    }
}
