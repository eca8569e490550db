/*
 * Checks how PNPriorityJobScheduler handles jobs that have to wait. While a blocking job holds its
 * single worker, a HIGH job must run before an earlier LOW one, and a newer job with a tag that is
 * already waiting must replace the older job.
 */
package io.pushnode.android.internal.util.jobScheduler

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PNPriorityJobSchedulerTest {

    @Test
    fun waitingJobsRunByPriorityAndANewerJobReplacesOneWithItsTag() {
        val scheduler = PNPriorityJobScheduler(poolSize = 1, queueSize = 4)
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        val done = CountDownLatch(2)
        val ran = Collections.synchronizedList(mutableListOf<String>())
        fun job(tag: String, name: String, priority: PNAsyncJobPriority) = PNAsyncJob(tag, priority) { ran.add(name); done.countDown() }
        // The busy job holds the only worker until release opens, so the three jobs below all wait
        // together and the scheduler alone decides their order.
        scheduler.scheduleJob(PNAsyncJob("busy", PNAsyncJobPriority.HIGH) { started.countDown(); release.await() })
        assertTrue(started.await(5, TimeUnit.SECONDS))

        scheduler.scheduleJob(job("sync", "older sync", PNAsyncJobPriority.LOW))
        scheduler.scheduleJob(job("initialize", "initialize", PNAsyncJobPriority.HIGH))
        scheduler.scheduleJob(job("sync", "newer sync", PNAsyncJobPriority.LOW))
        assertTrue(scheduler.isJobScheduled("sync"))
        release.countDown()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        scheduler.closeScheduler()
        // "initialize" coming first shows that priority beat arrival order, and the absence of
        // "older sync" shows that job was replaced rather than run.
        assertEquals(listOf("initialize", "newer sync"), ran)
    }
}
