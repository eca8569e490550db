package io.pushnode.android.internal.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

internal object AppInfoUtil {

    internal object Metadata {
        /**
         * Reads a string from the application's manifest meta-data; null when it is absent.
         */
        internal fun getString(context: Context, key: String): String? {
            // metaData is null when the manifest has no meta-data, and getString gives null when
            // the value is not a string.
            return context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.getString(key)
        }
    }

    internal object BackgroundRestrictions {
        /**
         * True when the user restricted the app's background activity; the restriction exists
         * from API 28 on.
         */
        internal fun isBackgroundActivityRestricted(context: Context): Boolean {
            // Below API 28 this answers false, which callers read as "not restricted".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return activityManager.isBackgroundRestricted
        }
    }
}
