/*
 * Applies a notification action to the task id it carries. It then brings the notification, the
 * next alarm and the widgets in line with the repository. The hourly alarm's action changes no
 * task and only runs this refresh. An unknown action returns before any of it.
 */
package com.rallanex.saatlikhatirlat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.notification.NotificationHelper
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import com.rallanex.saatlikhatirlat.widget.ReminderWidgetProvider

/**
 * Receives the hourly alarm and the notification's actions.
 */
class ReminderReceiver : BroadcastReceiver() {

    companion object {
        // The action of AlarmScheduler's hourly alarm.
        const val ACTION_TRIGGER_REMINDER = "com.example.saatlikhatirlat.ACTION_TRIGGER_REMINDER"
        const val ACTION_COMPLETE = "com.rallanex.saatlikhatirlat.ACTION_COMPLETE"
        const val ACTION_SNOOZE = "com.rallanex.saatlikhatirlat.ACTION_SNOOZE"
        const val ACTION_POSTPONE = "com.rallanex.saatlikhatirlat.ACTION_POSTPONE"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val repository = ReminderRepository.getInstance(context)
        val taskId = intent.getStringExtra(ReminderWidgetProvider.EXTRA_TASK_ID)
        when (intent.action) {
            ACTION_TRIGGER_REMINDER -> Unit
            // A missing task id skips the change to the task but still runs the refresh below.
            ACTION_COMPLETE -> taskId?.let { repository.completeTask(it) }
            ACTION_SNOOZE -> taskId?.let { repository.snoozeTask(it, 60) }
            ACTION_POSTPONE -> taskId?.let { repository.postponeTaskToTomorrow(it) }
            else -> return
        }

        // The notification shows what is still due, then the next alarm is set and the widgets
        // catch up, as after a completion on the widget.
        if (repository.getDueActiveTasks().isNotEmpty()) {
            // The emptiness check is needed because showReminderNotification returns silently when
            // nothing is due, which would leave the old notification showing.
            NotificationHelper.showReminderNotification(context)
        } else {
            NotificationHelper.cancelNotification(context)
        }
        // Rescheduling runs after every action, so a snooze, a postpone or a completion also moves
        // the next alarm.
        AlarmScheduler.scheduleNextReminder(context)
        ReminderWidgetProvider.updateAllWidgets(context)
    }
}
