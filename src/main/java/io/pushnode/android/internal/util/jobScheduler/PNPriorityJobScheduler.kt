/*
 * Runs tagged jobs on a fixed pool in priority order. Jobs wait in a priority queue. One
 * dispatcher thread takes a semaphore permit for each free pool thread, then hands the top job to
 * the pool, which returns the permit when the job ends. A new job replaces queued jobs with the
 * same tag.
 */
package io.pushnode.android.internal.util.jobScheduler

import android.os.Build

import io.pushnode.android.internal.extension.isNull

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

internal class PNPriorityJobScheduler(
    poolSize: Int,
    queueSize: Int
) {

    companion object {
        /**
         * Each read builds a new scheduler with its own threads.
         */
        val forComputation: PNPriorityJobScheduler
            get() = PNPriorityJobScheduler(
                poolSize = 1,
                queueSize = 2
            )

        val forIO: PNPriorityJobScheduler
            get() = PNPriorityJobScheduler(
                poolSize = 1,
                queueSize = 4,
            )
    }

    /**
     * A pool size of zero or less falls back to two threads.
     */
    private val poolThreadCount = if (poolSize > 0) poolSize else 2
    private val priorityJobPoolExecutor: ExecutorService by lazy {
        Executors.newFixedThreadPool(poolThreadCount)
    }
    private val priorityJobScheduler: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
    private val freePoolThreads = Semaphore(poolThreadCount)

    private val priorityQueue: PriorityBlockingQueue<PNAsyncJob> by lazy {
        // queueSize is only the initial capacity; the queue grows past it, and the value must be
        // at least one.
        PriorityBlockingQueue(
            queueSize,
            AsyncJobPriorityComparator()
        )
    }

    /**
     * A single dispatcher thread waits for a free pool thread, then blocks on take() and hands it
     * the job first in priority order, so the others keep waiting in the queue. It exits when
     * interrupted.
     */
    init {
        // Relies on the fields above being initialized first, so this block must stay after them.
        priorityJobScheduler.execute {
            try {
                while (true) {
                    // Acquiring first keeps jobs queued, and so replaceable by tag, until a thread
                    // is free.
                    freePoolThreads.acquire()
                    val job = priorityQueue.take()
                    priorityJobPoolExecutor.execute {
                        try { job.run() } finally { freePoolThreads.release() }
                    }
                }
            } catch (interruptedException: InterruptedException) {
                return@execute
            }
        }
    }

    private fun removeJobWithTagFromQueueIfExists(job: PNAsyncJob): Boolean {
        return try {
            var removed = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Tags match ignoring case. This branch removes every match, while the older
                // branch removes only the first.
                removed = priorityQueue.removeIf { it.tag.equals(job.tag, ignoreCase = true) }
            } else {
                priorityQueue.find { it.tag.equals(job.tag, ignoreCase = true) }
                    ?.also { task ->
                        priorityQueue.remove(task)
                        removed = !priorityQueue.contains(task)
                    } ?: return false
            }
            removed
        } catch (e: Exception) {
            false
        }
    }

    private fun close(scheduler: ExecutorService) {
        scheduler.shutdown()
        try {
            // While the dispatcher is blocked in take() or acquire(), shutdown alone does not wake
            // it; the interrupt from shutdownNow ends its loop.
            if (!scheduler.awaitTermination(1500, TimeUnit.MILLISECONDS)) {
                scheduler.shutdownNow()
            }
        } catch (e: InterruptedException) {
            scheduler.shutdownNow()
        }
    }

    internal fun isJobScheduled(tag: String): Boolean {
        if (!tag.isNull()) {
            for (job in priorityQueue) {
                if (job.tag.equals(tag, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    internal fun scheduleJob(job: PNAsyncJob) {
        // Running jobs are untouched. Scheduling "sync" twice before dispatch runs only the second
        // job.
        removeJobWithTagFromQueueIfExists(job)
        priorityQueue.add(job)
    }

    internal val queuedTaskCount: Int
        get() = priorityQueue.size

    internal fun closeScheduler() {
        close(priorityJobPoolExecutor)
        close(priorityJobScheduler)
    }
}
