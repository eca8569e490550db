package io.pushnode.android.internal.util.jobScheduler

/**
 * Earlier constants have lower ordinals and run before later ones.
 */
internal enum class PNAsyncJobPriority {
//  Order is critical here, if you need to change the order, you must also update
//  the AsyncJobPriorityComparator logic
    HIGH, MEDIUM, LOW
}
