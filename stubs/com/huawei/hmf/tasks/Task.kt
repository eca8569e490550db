// Stand-in for Huawei's task type: a task that is already complete when it is handed out.
package com.huawei.hmf.tasks

class Task<T>(val result: T?, val exception: Exception? = null) {
    /**
     * Always complete; HMS tasks can still be pending.
     */
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = exception == null
}
