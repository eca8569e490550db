/*
 * Subscribes the device to a provider-wide topic on Firebase Messaging or Huawei Mobile Services,
 * unless a stored setting already records the subscription. The provider is chosen the same way as
 * for push token lookup: an explicit preference first, then availability. Topic names are held
 * encoded and passed through Base64Util.decode on every subscribe call.
 */
package io.pushnode.android.internal.util

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.internal.data.model.PushNodeSetting
import io.pushnode.android.internal.extension.subscribeToSendToAllTopic
import io.pushnode.android.internal.extension.toBooleanOrNull

internal object PushTopicUtil {

    /**
     * fcmTopic is used only with Firebase Messaging and huaweiTopic only with HMS; each is decoded
     * before use.
     */
    private const val fcmTopic = "cG5fZmNtX25jX3N0YXQ"
    private const val huaweiTopic = "cG5faHdwa19uY19zdGF0"

    private fun subscribe(
        applicationContext: Context,
        preferMobileServices: MobileServicesPreference,
        isGmsAvailable: Boolean,
        isHmsAvailable: Boolean
    ): Boolean {
        // If decode returns null, the !! throws inside this try, so the error is printed and
        // reported as false, the same as any provider failure.
        try {
            return if (preferMobileServices == MobileServicesPreference.GOOGLE) {
                if (isGmsAvailable) {
                    FirebaseMessaging.getInstance().subscribeToSendToAllTopic(Base64Util.decode(fcmTopic)!!)
                } else {
                    false
                }
            } else if (preferMobileServices == MobileServicesPreference.HUAWEI) {
                if (isHmsAvailable) {
                    HmsMessaging.getInstance(applicationContext).subscribeToSendToAllTopic(Base64Util.decode(huaweiTopic)!!)
                } else {
                    false
                }
            } else if (isGmsAvailable) {
                FirebaseMessaging.getInstance().subscribeToSendToAllTopic(Base64Util.decode(fcmTopic)!!)
            } else if (isHmsAvailable) {
                HmsMessaging.getInstance(applicationContext).subscribeToSendToAllTopic(Base64Util.decode(huaweiTopic)!!)
            } else {
                false
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return false
        }
    }

    internal fun subscribeIfNecessary(
        applicationContext: Context,
        preferMobileServices: MobileServicesPreference,
        topicSetting: PushNodeSetting?,
        isGmsAvailable: Boolean,
        isHmsAvailable: Boolean
    ): Boolean {
        // The setting counts as subscribed only when its value parses as an Int that
        // toBooleanOrNull turns into true; a missing setting, or a non-numeric value such as yes,
        // gives false and a new subscribe attempt.
        val isSubscribed =
            topicSetting?.value?.toIntOrNull()?.toBooleanOrNull()
                ?: false
        return if (isSubscribed) {
            true
        } else {
            subscribe(applicationContext, preferMobileServices, isGmsAvailable, isHmsAvailable)
        }
    }
}
