/*
 * Supplies the rows of the widget list from a snapshot of the active tasks. The snapshot is loaded
 * in onCreate and reloaded whenever the provider signals a data change. Each row shows the task
 * title and a status badge. It also carries two fill-in intents that merge into the provider's
 * broadcast template: one to complete the task and one to open the app.
 */
package com.rallanex.saatlikhatirlat.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.data.Task

class WidgetViewsFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    /**
     * getCount and getViewAt read this snapshot, which is replaced whole on each reload.
     */
    private var taskList: List<Task> = emptyList()

    override fun onCreate() {
        loadTasks()
    }

    override fun onDataSetChanged() {
        loadTasks()
    }

    private fun loadTasks() {
        val repository = ReminderRepository.getInstance(context)
        taskList = repository.getAllActiveTasks()
    }

    override fun onDestroy() {
        taskList = emptyList()
    }

    override fun getCount(): Int = taskList.size

    override fun getViewAt(position: Int): RemoteViews? {
        // If the list changed between getCount and this call, an out-of-range position returns
        // null.
        if (position < 0 || position >= taskList.size) return null
        val task = taskList[position]

        val rowView = RemoteViews(context.packageName, R.layout.widget_item)
        rowView.setTextViewText(R.id.widget_item_title, task.title)

        val currentTimeMillis = System.currentTimeMillis()
        // A task counts as snoozed only while snoozedUntil is later than now; a value of 0 never
        // counts.
        val isSnoozed = task.snoozedUntil > currentTimeMillis
        val todayStr = ReminderRepository.getTodayString()

        // A postponement for today takes precedence over a snooze. At most one badge is shown, and
        // with neither the badge is hidden.
        if (task.postponedDate == todayStr) {
            rowView.setTextViewText(R.id.widget_item_badge, "📅 Bugünlük kapalı (Yarın 09:30)")
            rowView.setViewVisibility(R.id.widget_item_badge, View.VISIBLE)
        } else if (isSnoozed) {
            rowView.setTextViewText(R.id.widget_item_badge, "⏰ 1 saat ertelendi")
            rowView.setViewVisibility(R.id.widget_item_badge, View.VISIBLE)
        } else {
            rowView.setViewVisibility(R.id.widget_item_badge, View.GONE)
        }

        // Görev tamamlama tıklaması için fill-in intent
        val completeIntent = Intent().apply {
            action = ReminderWidgetProvider.ACTION_WIDGET_COMPLETE
            putExtra(ReminderWidgetProvider.EXTRA_TASK_ID, task.id)
        }
        rowView.setOnClickFillInIntent(R.id.widget_item_btn_complete, completeIntent)

        // Uygulamayı açar
        val openAppIntent = Intent().apply {
            action = ReminderWidgetProvider.ACTION_WIDGET_OPEN_APP
            putExtra(ReminderWidgetProvider.EXTRA_TASK_ID, task.id)
        }
        rowView.setOnClickFillInIntent(R.id.widget_item_text_container, openAppIntent)

        return rowView
    }

    /**
     * The id comes from the task's id, so it follows the task, not the list order.
     */
    override fun getItemId(position: Int): Long = taskList.getOrNull(position)?.id.hashCode().toLong()

    override fun getLoadingView(): RemoteViews? = null

    /**
     * All rows use the single widget_item layout.
     */
    override fun getViewTypeCount(): Int = 1

    override fun hasStableIds(): Boolean = true
}
