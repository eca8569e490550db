/*
 * Schedules and checks a one-shot wake-up alarm that delivers a broadcast to
 * BackgroundScheduledJobBroadcastReceiver. Each job is identified only by an action string made
 * from the package name plus the caller's name. schedule and isScheduled rebuild the same intent
 * so the system can match the stored PendingIntent. schedule finds the next occurrence of the
 * requested hour and minute and registers a six-hour delivery window starting there.
 */
package io.pushnode.android.internal.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import io.pushnode.android.internal.receiver.BackgroundScheduledJobBroadcastReceiver
import io.pushnode.android.internal.util.ClientAppInfo
import java.util.Calendar
import java.util.concurrent.TimeUnit

object BackgroundJobSchedulerService {

    /**
     * For example, a name "sync" in package a.b gives the action "a.b.sync".
     */
    private fun getActionName(applicationContext: Context, name: String): String {
        return "${ClientAppInfo.getPackageName(applicationContext)}.$name"
    }

    private fun getActionIntent(applicationContext: Context, actionName: String): Intent {
        return Intent(applicationContext, BackgroundScheduledJobBroadcastReceiver::class.java).apply {
            action = getActionName(applicationContext = applicationContext, name = actionName)
        }
    }

    /**
     * Request code 0 is shared by all jobs, which stay distinct because their actions differ.
     * Scheduling the same action again yields an equal PendingIntent, so the earlier alarm is
     * replaced.
     */
    private fun getActionPendingIntent(applicationContext: Context, actionName: String): PendingIntent {
        return PendingIntent.getBroadcast(
            applicationContext, 0, getActionIntent(applicationContext, actionName), getActionPendingIntentFlags()
        )
    }

    /**
     * FLAG_IMMUTABLE is only available from API 23, so older versions get FLAG_UPDATE_CURRENT
     * alone.
     */
    private fun getActionPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun getAlarmManager(applicationContext: Context): AlarmManager? {
        return applicationContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    }

    private fun getCurrentHour(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    /**
     * Only the hour is compared. At 09:30 with a start of 10:00 the result is today at 10:00, but
     * at 10:05 with a start of 10:30 it becomes tomorrow at 10:30. Seconds and milliseconds keep
     * their current values.
     */
    private fun getCalculatedWindowStartMillis(triggerWindowStartHour: Int, triggerWindowStartMinutes: Int): Long {
        val calendar = Calendar.getInstance()
        if (getCurrentHour() >= triggerWindowStartHour) {
            calendar.add(Calendar.DATE, 1)
        }
        calendar.set(Calendar.HOUR_OF_DAY, triggerWindowStartHour)
        calendar.set(Calendar.MINUTE, triggerWindowStartMinutes)
        return calendar.timeInMillis
    }

    // Schedules a one-time alarm that fires within a 6-hour window starting at the given time
    fun schedule(
        applicationContext: Context, actionName: String, triggerWindowStartHour: Int, triggerWindowStartMinutes: Int
    ): Boolean {
        // Returns false without scheduling if the alarm service can't be obtained.
        val alarmManager = getAlarmManager(applicationContext) ?: return false
        alarmManager.setWindow(
            AlarmManager.RTC_WAKEUP,
            getCalculatedWindowStartMillis(triggerWindowStartHour, triggerWindowStartMinutes),
            TimeUnit.HOURS.toMillis(6),
            getActionPendingIntent(applicationContext, actionName)
        )
        // The result only confirms that the matching PendingIntent now exists.
        return isScheduled(applicationContext, actionName)
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent, so a
     * non-null result means a matching PendingIntent exists. The flags must not include
     * FLAG_UPDATE_CURRENT here, since this call is only a lookup.
     */
    fun isScheduled(applicationContext: Context, actionName: String): Boolean {
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        } else {
            PendingIntent.FLAG_NO_CREATE
        }
        return PendingIntent.getBroadcast(
            applicationContext, 0, getActionIntent(applicationContext, actionName), flags
        ) != null
    }
}
