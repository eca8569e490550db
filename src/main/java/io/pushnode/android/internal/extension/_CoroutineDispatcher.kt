/*
 * Provides three shared dispatchers, each built lazily on first use: main-immediate, IO capped at
 * six parallel tasks, and Default capped at two.
 */
package io.pushnode.android.internal.extension

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal val Dispatchers.PN_IMMEDIATE: CoroutineDispatcher
    get() = pnImmediateDispatcher

private val pnImmediateDispatcher by lazy {
    Dispatchers.Main.immediate
}

internal val Dispatchers.PN_IO: CoroutineDispatcher
    get() = pnIoDispatcher

private val pnIoDispatcher by lazy {
    // Caps concurrency without creating a separate thread pool.
    Dispatchers.IO.limitedParallelism(6)
}

internal val Dispatchers.PN_CPU_INTENSIVE: CoroutineDispatcher
    get() = pnCpuIntensiveDispatcher

private val pnCpuIntensiveDispatcher by lazy {
    Dispatchers.Default.limitedParallelism(2)
}
