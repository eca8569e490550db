/*
 * Turns activity lifecycle and memory-trim callbacks into one application state and reports each
 * change to an optional listener. Every handler compares the new state with lastState and returns
 * early when they match, so the listener never gets the same state twice in a row; it is called
 * before lastState is updated. startedCount tracks activities that have started and not yet
 * stopped, so STOPPED is reported only when the last one stops. Construction reports CREATE and
 * registers both callback objects with the application; onCleared unregisters them and resets the
 * fields, and it must be called to stop updates.
 */
package io.pushnode.android.internal.util

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

import io.pushnode.android.PushNode
import io.pushnode.android.internal.data.constants.PNApplicationState
import io.pushnode.android.internal.util.logger.PushNodeLogger

class ApplicationStateResolver(
    private val application: Application,
    private val stateListener: OnStateListener?
) {
    private val TAG = "ApplicationStateResolver"
    private val ACTIVITY_CALLBACKS_TAG = "activityCallbacks"
    private val COMPONENT_CALLBACKS_TAG = "componentCallbacks"

    /**
     * Number of activities started and not yet stopped. It changes even when the state does not,
     * because the increment and decrement run before the early return.
     */
    private var startedCount = 0
    /**
     * Starts as DESTROY, but the init block sets CREATE before any callback is registered, and
     * onCleared returns it to DESTROY.
     */
    internal var lastState = PNApplicationState.DESTROY


    private val activityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        // The first call after init is not reported, since init already stored CREATE; a new
        // activity created after RESUME reports CREATE again.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val newState = PNApplicationState.CREATE
            if (lastState == newState)
                return
            stateListener?.onState(newState)
            lastState = newState
        }

        override fun onActivityStarted(activity: Activity) {
            // Counted before the state check, so a second activity starting while already STARTED
            // still raises the count.
            startedCount++

            val newState = PNApplicationState.STARTED
            if (lastState == newState)
                return
            stateListener?.onState(newState)
            lastState = newState

            // Both logs run only when the state changed, because the early return above skips
            // them.
            PushNodeLogger.log(
                TAG,
                "$ACTIVITY_CALLBACKS_TAG // newState -> $newState",
                PushNode.LogLevel.DEBUG
            )
            PushNodeLogger.log(
                TAG,
                "$ACTIVITY_CALLBACKS_TAG // STARTED.${activity.localClassName} / startedCount -> $startedCount",
                PushNode.LogLevel.DEBUG
            )
        }

        override fun onActivityResumed(activity: Activity) {
            val newState = PNApplicationState.RESUME
            if (lastState == newState)
                return
            stateListener?.onState(newState)
            lastState = newState

            PushNodeLogger.log(
                TAG,
                "$ACTIVITY_CALLBACKS_TAG // RESUMED.${activity.localClassName} / startedCount -> $startedCount",
                PushNode.LogLevel.DEBUG
            )
        }

        override fun onActivityPaused(activity: Activity) {
            // onTrimMemory also sets PAUSE, so a trim that follows a pause is not reported a
            // second time.
            val newState = PNApplicationState.PAUSE
            if (lastState == newState)
                return
            stateListener?.onState(newState)
            lastState = newState

            PushNodeLogger.log(
                TAG,
                "$ACTIVITY_CALLBACKS_TAG // PAUSED.${activity.localClassName} / startedCount -> $startedCount",
                PushNode.LogLevel.DEBUG
            )
        }

        override fun onActivityStopped(activity: Activity) {
            // Only the stop that brings the count to zero reports STOPPED. With A and B started
            // (count 2), stopping A leaves 1 and only logs; stopping B reaches 0 and reports
            // STOPPED.
            startedCount--
            if (startedCount == 0) {
                val newState = PNApplicationState.STOPPED
                if (lastState == newState)
                    // Returning here also skips the per-activity log below.
                    return
                stateListener?.onState(newState)
                lastState = newState
                PushNodeLogger.log(
                    TAG,
                    "$ACTIVITY_CALLBACKS_TAG // newState -> $newState",
                    PushNode.LogLevel.DEBUG
                )
            }

            PushNodeLogger.log(
                TAG,
                "$ACTIVITY_CALLBACKS_TAG // STOPPED.${activity.localClassName} / startedCount -> $startedCount",
                PushNode.LogLevel.DEBUG
            )
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    private val componentCallback = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) {
        }

        override fun onLowMemory() {
            PushNodeLogger.log(
                TAG,
                "$COMPONENT_CALLBACKS_TAG // low memory",
                PushNode.LogLevel.DEBUG
            )
        }

        override fun onTrimMemory(level: Int) {
            PushNodeLogger.log(
                TAG,
                "$COMPONENT_CALLBACKS_TAG // onTrimMemory / level -> $level",
                PushNode.LogLevel.DEBUG
            )
            // Levels at or above TRIM_MEMORY_UI_HIDDEN arrive once the app's UI is no longer
            // visible, so they count as PAUSE; lower levels are reported as STARTED.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                val newState = PNApplicationState.PAUSE
                if (lastState == newState)
                    return
                stateListener?.onState(newState)
                lastState = newState
                PushNodeLogger.log(
                    TAG,
                    "$COMPONENT_CALLBACKS_TAG // onTrimMemory / newState -> $newState / level -> $level",
                    PushNode.LogLevel.DEBUG
                )
            } else {
                val newState = PNApplicationState.STARTED
                if (lastState == newState)
                    return
                stateListener?.onState(newState)
                lastState = newState
                PushNodeLogger.log(
                    TAG,
                    "$COMPONENT_CALLBACKS_TAG // onTrimMemory / newState -> $newState / level -> $level",
                    PushNode.LogLevel.DEBUG
                )
            }
        }
    }

    init {
        // CREATE is reported at once and noted, so the first onActivityCreated does not report it
        // a second time.
        stateListener?.onState(PNApplicationState.CREATE)
        lastState = PNApplicationState.CREATE
        PushNodeLogger.log(
            TAG,
            "state -> ${PNApplicationState.CREATE}",
            PushNode.LogLevel.DEBUG
        )

        // Callbacks are registered only after CREATE has been reported and stored, so every later
        // event is compared against CREATE.
        application.registerComponentCallbacks(componentCallback)
        application.registerActivityLifecycleCallbacks(activityLifecycleCallback)
    }

    /**
     * The listener is not told about DESTROY; only lastState is reset. After this call, no
     * lifecycle or memory callbacks reach this object.
     */
    internal fun onCleared() {
        application.unregisterComponentCallbacks(componentCallback)
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
        startedCount = 0
        lastState = PNApplicationState.DESTROY
    }

    interface OnStateListener {
        /**
         * Called once for each distinct change, including the CREATE reported from the
         * constructor.
         */
        fun onState(state: PNApplicationState)
    }
}
