/*
 * Runnable wrapper that passes itself to its block and prints runtime exceptions instead of
 * propagating them.
 */
package io.pushnode.android.internal.util.jobScheduler

internal class PNAsyncJob(
    val tag : String,
    val jobPriority : PNAsyncJobPriority,
    private val block: (Runnable) -> Unit,
) : Runnable {

    override fun run() {
        try {
            block(this)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

}
