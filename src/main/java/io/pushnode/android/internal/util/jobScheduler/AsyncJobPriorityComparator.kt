/*
 * Orders jobs by enum position, so HIGH sorts lowest and is taken first.
 */
package io.pushnode.android.internal.util.jobScheduler

import java.util.Comparator

internal class AsyncJobPriorityComparator : Comparator<PNAsyncJob> {
    override fun compare(o1: PNAsyncJob, o2: PNAsyncJob): Int {
        return o1.jobPriority.compareTo(o2.jobPriority)
    }
}
