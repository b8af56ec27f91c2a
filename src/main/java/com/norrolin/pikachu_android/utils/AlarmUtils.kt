package com.norrolin.pikachu_android.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Schedules and cancels the reminder that invites the player back; AlarmReceiver posts it.
 */
object AlarmUtils {
    private const val REQUEST_CODE = 3001

    /** Sets the reminder [days] days from now, replacing any earlier one. */
    fun setAlarm(activity: Activity?, days: Int) {
        activity ?: return
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + days * AlarmManager.INTERVAL_DAY,
            reminder(activity)
        )
    }

    fun cancelAlarm(activity: Activity?) {
        activity ?: return
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(reminder(activity))
    }

    private fun reminder(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, REQUEST_CODE, Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT
    )
}
