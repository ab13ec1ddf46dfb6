/*
 * Builds the single reminder notification from the repository's due active tasks. The inbox lines
 * list every due task and the title counts them. The three action buttons broadcast to
 * ReminderReceiver with the id of the first due task. Because the notification id is fixed, each
 * call replaces the previous notification, and cancelNotification removes it. The channel is
 * registered on every call before posting.
 */
package com.rallanex.saatlikhatirlat.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.rallanex.saatlikhatirlat.MainActivity
import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.receiver.ReminderReceiver
import com.rallanex.saatlikhatirlat.widget.ReminderWidgetProvider

/**
 * One notification lists the due tasks; its actions act on the first of them.
 */
object NotificationHelper {

    private const val CHANNEL_ID = "saatlik_hatirlatma"
    private const val NOTIFICATION_ID = 1

    fun showReminderNotification(context: Context) {
        val dueTasks = ReminderRepository.getInstance(context).getDueActiveTasks()
        // With nothing due it returns before posting and leaves any earlier notification in place,
        // so ReminderReceiver cancels that notification itself.
        if (dueTasks.isEmpty()) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Registering a channel id that already exists does not change its importance, so
        // repeating this on every call does no harm.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH).apply {
                description = context.getString(R.string.notification_channel_desc)
            }
        )

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
            // clears whatever sits above an existing MainActivity in its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val firstTask = dueTasks.first()
        // All three PendingIntents share request code 0 yet stay distinct, because intent matching
        // compares the action and ignores extras. FLAG_UPDATE_CURRENT rewrites the task id extra
        // each time the notification is rebuilt.
        fun action(action: String, title: Int) = NotificationCompat.Action(
            0,
            context.getString(title),
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, ReminderReceiver::class.java).setAction(action).putExtra(ReminderWidgetProvider.EXTRA_TASK_ID, firstTask.id),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )

        val style = NotificationCompat.InboxStyle()
        dueTasks.forEach { style.addLine("• ${it.title}") }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle("${dueTasks.size} görev bekliyor")
            .setContentText(firstTask.title)
            .setStyle(style)
            .setContentIntent(PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .addAction(action(ReminderReceiver.ACTION_COMPLETE, R.string.action_complete))
            .addAction(action(ReminderReceiver.ACTION_SNOOZE, R.string.action_snooze_1h))
            .addAction(action(ReminderReceiver.ACTION_POSTPONE, R.string.action_postpone_today))
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun cancelNotification(context: Context) {
        context.getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
    }
}
