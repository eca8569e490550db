/*
 * Exposes the library's public entry points as a singleton facade: every function forwards its
 * arguments unchanged to PushNodeInternal, except that the short initialize overload first narrows
 * the context to its Application. State such as initialization, user identity and listeners is
 * therefore held behind PushNodeInternal, not here. The two initialize overloads and listener add
 * and remove are @Synchronized, so they lock on this object and never run at the same time as each
 * other.
 */
package io.pushnode.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.internal.PushNodeInternal
import io.pushnode.android.listener.PushNodeActionListener

object PushNode {

    fun isInitialized(): Boolean {
        return PushNodeInternal.isInitialized()
    }

    /**
     * Because customUserId and userEmail follow a defaulted parameter and have no defaults of
     * their own, callers that skip mobileServicesPreference must pass the later arguments by name.
     */
    @Synchronized
    fun initialize(
        context: Context,
        applicationId: String,
        apiKey: String,
        mobileServicesPreference: MobileServicesPreference = MobileServicesPreference.AUTOMATIC,
        customUserId: String?,
        userEmail: String?,
        logLevel: LogLevel = LogLevel.DEBUG
    ) {
        PushNodeInternal.initialize(
            context,
            applicationId,
            apiKey,
            mobileServicesPreference,
            customUserId,
            userEmail,
            logLevel
        )

    }

    /**
     * Takes no application id or API key, unlike the overload above.
     */
    @Synchronized
    fun initialize(
        context: Context,
        mobileServicesPreference: MobileServicesPreference = MobileServicesPreference.AUTOMATIC,
        customUserId: String?,
        userEmail: String?,
        logLevel: LogLevel = LogLevel.DEBUG
    ) {

        // The cast requires applicationContext to be an Application instance; any other type, or a
        // null applicationContext, throws at runtime.
        PushNodeInternal.initialize(
            context.applicationContext as Application,
            mobileServicesPreference,
            customUserId = customUserId,
            userEmail = userEmail,
            logLevel = logLevel
        )
    }

    fun setCustomUserIdAndEmail(customUserId: String?, email: String?) {
        PushNodeInternal.setCustomUserIdAndEmail(customUserId = customUserId, email = email)
    }

    fun setUserEmail(value: String?) {
        PushNodeInternal.setUserEmail(value)
    }

    fun setCustomUserId(value: String?) {
        PushNodeInternal.setCustomUserId(value)
    }

    @Synchronized
    fun removeActionListener(tag: String) {
        PushNodeInternal.removeActionListener(tag)
    }

    @Synchronized
    fun addActionListener(tag: String, listener: PushNodeActionListener) {
        PushNodeInternal.addActionListener(tag, listener)
    }

    private fun removeAllActionListeners() {
        PushNodeInternal.removeAllActionListeners()
    }

    fun unregister(applicationContext: Context) {
        PushNodeInternal.unregister(applicationContext)
    }

    fun unregisterAsynchronous(applicationContext: Context) {
        PushNodeInternal.unregisterAsynchronous(applicationContext)
    }

    /**
     * Passed to both initialize overloads, which default it to DEBUG.
     */
    enum class LogLevel {
        NONE,
        DEBUG,
        ERROR
    }

    /**
     * API 33 only: callers on older versions must check Build.VERSION.SDK_INT before calling this
     * or the request method below.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun hasPushNotificationsPermissions(applicationContext: Context): Boolean {
        return PushNodeInternal.hasPushNotificationsPermissions(applicationContext)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun requestPushNotificationsPermissions(activity: Activity) {
        PushNodeInternal.requestPushNotificationsPermissions(activity)
    }

    fun onCleared() {
        PushNodeInternal.onCleared()
    }

    fun showTestNotification(applicationContext: Context, testLargeImageUrl: String?) {
        PushNodeInternal.showTestNotification(applicationContext, testLargeImageUrl)
    }
}
