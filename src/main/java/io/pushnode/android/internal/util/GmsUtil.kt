/*
 * Reports whether Google Play services is usable; an exception from the check, or any status other
 * than SUCCESS, counts as unavailable.
 */
package io.pushnode.android.internal.util

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GmsUtil {

    /** Checks Google Mobile Services availability */
    fun isGmsAvailable(context: Context): Boolean {
        val result: Int
        try {
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (e: Exception) {
            return false;
        }
        return result == ConnectionResult.SUCCESS;
    }
}
