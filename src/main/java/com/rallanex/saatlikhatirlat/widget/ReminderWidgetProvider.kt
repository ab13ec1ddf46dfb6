/*
 * Builds the home-screen widget from the repository's active tasks and settings, and routes the
 * widget's clicks. The title, add button and empty view open MainActivity. The list is bound to
 * WidgetService, and row clicks come back to this provider as broadcasts through a shared
 * template. The system's onUpdate and the app's updateAllWidgets both rebuild each widget through
 * updateAppWidget; updateAllWidgets also tells the list to reload first. onReceive either
 * completes a task and then refreshes the notification, the alarm and every widget, or it opens
 * the app.
 */
package com.rallanex.saatlikhatirlat.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.rallanex.saatlikhatirlat.MainActivity
import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.notification.NotificationHelper
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReminderWidgetProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "ReminderWidget"

        /**
         * These action strings must match the ones WidgetViewsFactory puts into its fill-in
         * intents, because onReceive dispatches on them.
         */
        const val ACTION_WIDGET_COMPLETE = "com.rallanex.saatlikhatirlat.ACTION_WIDGET_COMPLETE"
        const val ACTION_WIDGET_OPEN_APP = "com.rallanex.saatlikhatirlat.ACTION_WIDGET_OPEN_APP"
        const val EXTRA_TASK_ID = "extra_task_id"

        /**
         * Widget'i güncelle
         */
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // If anything here throws, the error is only logged and the widget keeps its last
            // views, since the final updateAppWidget call is never reached.
            try {
                val repository = ReminderRepository.getInstance(context)
                val tasks = repository.getAllActiveTasks()
                val settings = repository.getSettings()

                val views = RemoteViews(context.packageName, R.layout.widget_layout)

                // Başlığa tıklayınca Ana Uygulamayı aç
                val openAppIntent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
                // It can be immutable because nothing fills it in.
                val openAppPendingIntent = PendingIntent.getActivity(
                    context,
                    101,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // The same PendingIntent serves the title, the add button and the empty view.
                views.setOnClickPendingIntent(R.id.widget_title, openAppPendingIntent)
                views.setOnClickPendingIntent(R.id.widget_btn_add, openAppPendingIntent)
                views.setOnClickPendingIntent(R.id.widget_empty_view, openAppPendingIntent)

                // Dinamik sonraki hatırlatma zamanı
                if (tasks.isNotEmpty()) {
                    // The next trigger time is only computed when at least one task exists, and it
                    // is shown as HH:mm. For example, 3 tasks with a next trigger of 14:30 read "3
                    // Görev · 14:30".
                    val nextTriggerTime = AlarmScheduler.calculateNextTriggerTime(
                        settings.startHour,
                        settings.endHour,
                        settings.minuteOffset,
                        settings.intervalMinutes
                    )
                    val timeText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().apply { timeInMillis = nextTriggerTime }.time)
                    views.setTextViewText(R.id.widget_next_time, "${tasks.size} Görev · $timeText")
                    views.setViewVisibility(R.id.widget_next_time, View.VISIBLE)
                } else {
                    // With no tasks the line stays visible, showing a zero count and no time.
                    views.setTextViewText(R.id.widget_next_time, "0 Görev")
                    views.setViewVisibility(R.id.widget_next_time, View.VISIBLE)
                }

                // Servisi Widget ListView'e bağla
                val serviceIntent = Intent(context, WidgetService::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Intent.filterEquals ignores extras, so the widget id is copied into the data
                    // URI. This makes each widget's service intent distinct, so the system does
                    // not share one adapter between widgets.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                }
                views.setRemoteAdapter(R.id.widget_list, serviceIntent)
                // The empty view appears whenever the adapter reports a count of 0.
                views.setEmptyView(R.id.widget_list, R.id.widget_empty_view)

                // Listedeki tıklama davranışlarını tanımla (PendingIntent Template)
                val templateIntent = Intent(context, ReminderWidgetProvider::class.java)
                // The template targets this provider and must be mutable. Each row's fill-in
                // intent adds its action and task id, so the click arrives in onReceive.
                val templatePendingIntent = PendingIntent.getBroadcast(
                    context,
                    202,
                    templateIntent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setPendingIntentTemplate(R.id.widget_list, templatePendingIntent)

                // Widget'i telefonda güncelle
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                Log.e(TAG, "Widget güncellenirken hata oluştu: ${e.message}", e)
            }
        }

        /**
         * Tüm widget'ları güncelle
         */
        fun updateAllWidgets(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, ReminderWidgetProvider::class.java)
            val widgetIds = appWidgetManager.getAppWidgetIds(componentName)
            // If no widgets are placed, nothing is done.
            if (widgetIds != null && widgetIds.isNotEmpty()) {
                // Liste içeriğini yenilemek için data set değiştirmesini iletmeliyiz
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_list)
                for (appWidgetId in widgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super runs first so the standard widget-update broadcasts still reach onUpdate; this
        // provider's own actions are then handled by the when below.
        super.onReceive(context, intent)
        // Broadcasts without an action are ignored.
        val action = intent.action ?: return
        val taskId = intent.getStringExtra(EXTRA_TASK_ID)

        Log.d(TAG, "Widget broadcast alındı: $action, taskId: $taskId")

        when (action) {
            ACTION_WIDGET_COMPLETE -> {
                // If the task id is missing, the completion is skipped entirely: no notification
                // change, no rescheduling and no redraw.
                taskId?.let { id ->
                    val repository = ReminderRepository.getInstance(context)
                    repository.completeTask(id)

                    // Kalan görev var mı kontrol et
                    val remaining = repository.getDueActiveTasks()
                    if (remaining.isNotEmpty()) {
                        NotificationHelper.showReminderNotification(context)
                    } else {
                        NotificationHelper.cancelNotification(context)
                    }

                    // The alarm is rescheduled after the completion, and then every placed widget
                    // is redrawn.
                    AlarmScheduler.scheduleNextReminder(context)
                    updateAllWidgets(context)
                }
            }
            ACTION_WIDGET_OPEN_APP -> {
                val openAppIntent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // A broadcast receiver context has no activity task, which is why
                // FLAG_ACTIVITY_NEW_TASK is set.
                context.startActivity(openAppIntent)
            }
        }
    }
}
