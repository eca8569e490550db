/*
 * Reads facts about the host app from a Context: the BuildConfig DEBUG flag by reflection, version
 * name and code from the PackageManager, target SDK, package name, label, locale and time zone.
 * Failed lookups fall back to fixed values: isDebug gives true, getVersionName gives null and
 * getVersionCode gives -1. Because isRelease only negates isDebug, it reports false whenever the
 * flag can't be read.
 */
package io.pushnode.android.internal.util

import android.content.Context
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object ClientAppInfo {

    internal fun isDebug(context: Context): Boolean {
        return try {
            // The class name is built from the runtime package name, so if no BuildConfig class
            // exists under that name the app counts as debug.
            val clazz = Class.forName(context.packageName + ".BuildConfig");
            val field = clazz.getField("DEBUG");
            field.get(null) as Boolean
        }
        catch (e: ClassNotFoundException) {
            true
        }
        catch (e: NoSuchFieldException) {
            true
        }
        catch (e: IllegalAccessException) {
            true
        }
    }

    internal fun isRelease(context: Context): Boolean {
        return !isDebug(context);
    }

    internal fun getVersionName(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0);
            packageInfo.versionName;
        }
        catch (exception: Exception) {
            null;
        }
    }

    internal fun getVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0);
            packageInfo.versionCode;
        }
        catch (exception: Exception) {
            -1;
        }
    }

    internal fun getTargetSdkVersion(applicationContext: Context): Int {
        return applicationContext.applicationInfo.targetSdkVersion;
    }

    internal fun getPackageName(applicationContext: Context): String {
        return applicationContext.applicationInfo.packageName;
    }

    internal fun getAppName(applicationContext: Context): String {
        return applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString();
    }

    internal fun getTimeZone(applicationContext: Context): TimeZone {
        // Given only a locale, Calendar keeps the default time zone, so the locale doesn't change
        // the zone returned here.
        val calendar = Calendar.getInstance(getLocale(applicationContext));
        return calendar.timeZone;
    }

    internal fun getLocale(applicationContext: Context): Locale {
        return applicationContext.resources.configuration.locale;
    }
}
