/*
 * Computes the next reminder slot from the repository settings and sets one broadcast alarm to
 * ReminderReceiver, or cancels that alarm when no active tasks remain. scheduleNextReminder reads
 * the tasks and settings, then calls calculateNextTriggerTime, which the view model also calls to
 * show the label. scheduleNextReminder and cancelReminder build the same PendingIntent from the
 * same request code, receiver and action. Because of that, a new schedule replaces the pending
 * alarm and a cancel removes it. An exact alarm is tried first, and an inexact allow-while-idle
 * alarm is used if that attempt throws SecurityException.
 */
package com.rallanex.saatlikhatirlat.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.receiver.ReminderReceiver
import java.util.Calendar

/**
 * Exact alarm ile bir sonraki hatırlatıcıyı kurar veya iptal eder.
 */
object AlarmScheduler {

    /**
     * Shared by scheduling and cancelling; PendingIntent matching depends on this code plus the
     * intent's component and action, so both builders must keep them identical.
     */
    private const val REQUEST_CODE_ALARM = 1001
    private const val TAG = "AlarmScheduler"

    fun scheduleNextReminder(context: Context) {
        val repo = ReminderRepository.getInstance(context)
        val activeTasks = repo.getAllActiveTasks()

        // If the alarm service is unavailable, nothing is scheduled or cancelled.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return

        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = ReminderReceiver.ACTION_TRIGGER_REMINDER
        }
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent rather than creating a second one,
        // and FLAG_IMMUTABLE satisfies the mutability flag newer Android versions require.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_ALARM,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Settings are not read in this case; cancelling stops the next reminder from firing.
        if (activeTasks.isEmpty()) {
            alarmManager.cancel(pendingIntent)
            Log.d(TAG, "Aktif görev yok, alarm iptal edildi.")
            return
        }

        val settings = repo.getSettings()
        val triggerAt = calculateNextTriggerTime(
            settings.startHour,
            settings.endHour,
            settings.minuteOffset,
            settings.intervalMinutes
        )

        try {
            // RTC_WAKEUP uses wall-clock time and wakes the device, and allow-while-idle lets the
            // alarm fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                pendingIntent
            )
            val triggerDate = Calendar.getInstance().apply {
                timeInMillis = triggerAt
            }.time
            Log.d(TAG, "Sonraki alarm kuruldu: $triggerAt ($triggerDate)")
        } catch (e: SecurityException) {
            Log.w(TAG, "Exact alarm izni yok, fallback kullanılıyor: ${e.message}")
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                pendingIntent
            )
        }
    }

    /**
     * Bir sonraki bildirim zamanını hesaplar.
     * Örnek: 08:05, 09:05, 10:05 ... 22:05
     */
    fun calculateNextTriggerTime(
        startHour: Int,
        endHour: Int,
        minuteOffset: Int,
        intervalMinutes: Int
    ): Long {
        // Captured once so every comparison below uses the same instant.
        val now = Calendar.getInstance()
        // minuteOffset sets the minute of both the first and the last slot of the day.
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, startHour)
            set(Calendar.MINUTE, minuteOffset)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val todayEnd = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, endHour)
            set(Calendar.MINUTE, minuteOffset)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // Bugün başlangıçtan önceyiz; ilk slot bugünün başlangıcı
        if (now.before(todayStart)) {
            // Example: with startHour 8 and minuteOffset 5, a call at 07:00 returns today 08:05.
            return todayStart.timeInMillis
        }

        // Steps from the first slot by intervalMinutes until passing now, so intervalMinutes must
        // be positive for the loop to end. A slot equal to now is skipped. Example: start 8,
        // offset 5, interval 60, now 10:20 gives 08:05, 09:05, 10:05, then 11:05.
        val candidate = Calendar.getInstance().apply {
            timeInMillis = todayStart.timeInMillis
        }
        // Bugünkü slotları aşıp geçmiş saatleri atla
        while (candidate.before(now) || candidate.timeInMillis <= now.timeInMillis) {
            candidate.add(Calendar.MINUTE, intervalMinutes)
        }
        // Sonraki slot bitiş saatini aşıyorsa yarının başlangıcı
        if (candidate.after(todayEnd)) {
            // Built fresh rather than from candidate, so each day's grid restarts at
            // startHour:minuteOffset. Example: end 22, offset 5, now 22:30 gives candidate 23:05,
            // after 22:05, so the result is tomorrow 08:05.
            val tomorrow = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, 1)
                set(Calendar.HOUR_OF_DAY, startHour)
                set(Calendar.MINUTE, minuteOffset)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return tomorrow.timeInMillis
        }
        // A candidate exactly at endHour:minuteOffset is returned, because only after() moves to
        // tomorrow.
        return candidate.timeInMillis
    }

    /**
     * Rebuilds the PendingIntent used by scheduleNextReminder so the cancel matches that alarm.
     */
    fun cancelReminder(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = ReminderReceiver.ACTION_TRIGGER_REMINDER
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_ALARM,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }
}
