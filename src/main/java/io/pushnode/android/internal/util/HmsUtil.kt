/*
 * Reports whether Huawei Mobile Services is usable; any status other than SUCCESS, or any
 * Throwable from the check, errors included, gives false.
 */
package io.pushnode.android.internal.util

import android.content.Context
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability

internal object HmsUtil {

    internal fun isHmsAvailable(context: Context): Boolean {
        val result: Int
        try {

            result = HuaweiApiAvailability
                .getInstance()
                .isHuaweiMobileServicesAvailable(context);
        } catch (exception: Throwable) {
            return false;
        }
        return result == ConnectionResult.SUCCESS;
    }
}
