/*
 * Gets the device's push token from Firebase Messaging or Huawei Mobile Services, picking the
 * provider from the caller's preference and which services are available. The get method does a
 * plain lookup first, then a second lookup whose force-refresh flag depends on the first result
 * and on the stored token setting. Each provider call goes through getOrRefreshPushToken, and any
 * throwable is printed and becomes a null token.
 */
package io.pushnode.android.internal.util

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.internal.data.model.PushNodeSetting
import io.pushnode.android.internal.extension.getOrRefreshPushToken
import io.pushnode.android.internal.extension.isNull

internal object PushTokenUtil {

    /**
     * A GOOGLE or HUAWEI preference binds strictly to that provider and gives null when it is
     * unavailable, with no fallback; any other preference value tries GMS first, then HMS.
     */
    private fun getPushTokenFromMobileService(
        applicationContext: Context,
        preferMobileServices: MobileServicesPreference,
        isGmsAvailable: Boolean,
        isHmsAvailable: Boolean,
        forceRefresh: Boolean
    ): String? {
        try {
            return if (preferMobileServices == MobileServicesPreference.GOOGLE) {
                if (isGmsAvailable) {
                    FirebaseMessaging.getInstance().getOrRefreshPushToken(forceRefresh)
                } else {
                    null
                }
            } else if (preferMobileServices == MobileServicesPreference.HUAWEI) {
                if (isHmsAvailable) {
                    HmsMessaging.getInstance(applicationContext)
                        .getOrRefreshPushToken(applicationContext, forceRefresh)
                } else {
                    null
                }
            } else if (isGmsAvailable) {
                FirebaseMessaging.getInstance().getOrRefreshPushToken(forceRefresh)
            } else if (isHmsAvailable) {
                HmsMessaging.getInstance(applicationContext)
                    .getOrRefreshPushToken(applicationContext, forceRefresh)
            } else {
                null
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return null
        }
    }

    internal fun get(
        applicationContext: Context,
        preferMobileServices: MobileServicesPreference,
        pushTokenSetting: PushNodeSetting?,
        isGmsAvailable: Boolean,
        isHmsAvailable: Boolean
    ): String? {
        val pushToken = getPushTokenFromMobileService(
            applicationContext,
            preferMobileServices,
            isGmsAvailable,
            isHmsAvailable,
            false
        )
        // This second call always runs. It forces a refresh when the first call gave null, or when
        // the stored value differs under a case-sensitive comparison (stored abc against fetched
        // ABC refreshes); with no setting or no value, it refreshes only if the token was null.
        return getPushTokenFromMobileService(
            applicationContext,
            preferMobileServices,
            isGmsAvailable,
            isHmsAvailable,
            pushToken.isNull() || pushTokenSetting?.value?.let { !it.equals(pushToken, ignoreCase = false) } ?: false
        )
    }
}
