// Stand-in for Huawei's Tasks: await hands back the result of a completed task or throws its failure.
package com.huawei.hmf.tasks

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

object Tasks {
    @JvmStatic
    fun <T> await(task: Task<T>, timeout: Long, unit: TimeUnit): T? {
        task.exception?.let { throw ExecutionException(it) }
        return task.result
    }
}
