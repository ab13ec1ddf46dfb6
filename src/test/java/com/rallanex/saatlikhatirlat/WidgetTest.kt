/*
 * Checks the home-screen widget through Robolectric's AppWidgetManager shadow. The tests cover the
 * header's count and next time, the list rows built by WidgetService's factory, and stable row
 * ids. They also cover the complete broadcast and every way the widget and the app shortcut open
 * MainActivity. Each test adds its own widget.
 */
package com.rallanex.saatlikhatirlat

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RemoteViewsService
import android.widget.TextView
import com.rallanex.saatlikhatirlat.data.ReminderSettings
import com.rallanex.saatlikhatirlat.data.TaskStatus
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import com.rallanex.saatlikhatirlat.widget.ReminderWidgetProvider
import com.rallanex.saatlikhatirlat.widget.WidgetService
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WidgetTest : AppTest() {

    /**
     * This is the XML namespace of the android: attributes, needed to read the shortcut's intent
     * attributes.
     */
    private val ANDROID = "http://schemas.android.com/apk/res/android"

    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    private fun addWidget() = widgets.createWidget(ReminderWidgetProvider::class.java, R.layout.widget_layout)

    private fun header(id: Int) = widgets.getViewFor(id).findViewById<TextView>(R.id.widget_next_time).text.toString()

    private fun factory(id: Int): RemoteViewsService.RemoteViewsFactory {
        val intent = Intent(app, WidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // The service is created as the system would create it, and onCreate is called on the
        // factory before it is asked for rows.
        return Robolectric.buildService(WidgetService::class.java, intent).create().get().onGetViewFactory(intent).apply { onCreate() }
    }

    /**
     * Each RemoteViews row is applied to build a real View, so its TextViews and their visibility
     * can be read.
     */
    private fun rows(id: Int): List<View> = factory(id).run { (0 until count).map { getViewAt(it)!!.apply(app, null) } }

    @Test
    fun widgetCountsActiveTasksAndShowsNextTime() {
        val id = addWidget()
        // Before any task exists, the header holds only the count, with no separator or time.
        assertEquals("0 Görev", header(id))
        repository.addTask("Su iç")
        repository.addTask("Kitap oku")
        ReminderWidgetProvider.updateAllWidgets(app)
        val next = ReminderSettings().run { AlarmScheduler.calculateNextTriggerTime(startHour, endHour, minuteOffset, intervalMinutes) }
        assertEquals("2 Görev · " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(next), header(id))
    }

    @Test
    fun rowsListActiveTasksWithTheirBadge() {
        repository.addTask("Normal")
        repository.snoozeTask(repository.addTask("Ertelenen").id)
        repository.postponeTaskToTomorrow(repository.addTask("Yarına").id)
        repository.completeTask(repository.addTask("Biten").id)
        // A hidden badge is recorded as null, so a row without a badge is told apart from one with
        // empty text.
        val badges = rows(addWidget()).map {
            it.findViewById<TextView>(R.id.widget_item_title).text.toString() to
                it.findViewById<TextView>(R.id.widget_item_badge).run { if (visibility == View.VISIBLE) text.toString() else null }
        }
        // Rows come newest first and the completed task is left out. The postponed badge adds the
        // next day's first reminder from the default settings.
        assertEquals(
            listOf("Yarına" to "📅 Bugünlük kapalı (Yarın 09:30)", "Ertelenen" to "⏰ 1 saat ertelendi", "Normal" to null),
            badges
        )
    }

    @Test
    fun rowIdFollowsItsTaskWhenAnEarlierRowIsCompleted() {
        repository.addTask("Su iç")
        val first = repository.addTask("Kitap oku")
        val factory = factory(addWidget())
        // The second row belongs to Su iç, the older task. Completing Kitap oku moves Su iç to row
        // 0, and its id must move with it.
        val secondRowId = factory.getItemId(1)
        repository.completeTask(first.id)
        factory.onDataSetChanged()
        assertEquals(secondRowId, factory.getItemId(0))
    }

    @Test
    fun tickCompletesTheTaskAndWidgetCountsAgain() {
        repository.addTask("Su iç")
        val task = repository.addTask("Kitap oku")
        val id = addWidget()
        app.sendBroadcast(
            Intent(app, ReminderWidgetProvider::class.java)
                .setAction(ReminderWidgetProvider.ACTION_WIDGET_COMPLETE)
                .putExtra(ReminderWidgetProvider.EXTRA_TASK_ID, task.id)
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TaskStatus.COMPLETED, repository.getTasks().first { it.id == task.id }.status)
        assertEquals("1 Görev", header(id).substringBefore(" ·"))
        // Su iç is still due after the tick, so the complete path posts a notification.
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun titleAddButtonRowAndShortcutOpenTheApp() {
        val id = addWidget()
        // Each call takes the next started activity off Robolectric's queue, so every check sees
        // only the latest click.
        val started = { shadowOf(app).nextStartedActivity.component!!.className }
        widgets.getViewFor(id).findViewById<View>(R.id.widget_title).performClick()
        assertEquals(MainActivity::class.java.name, started())
        widgets.getViewFor(id).findViewById<View>(R.id.widget_btn_add).performClick()
        assertEquals(MainActivity::class.java.name, started())
        app.sendBroadcast(Intent(app, ReminderWidgetProvider::class.java).setAction(ReminderWidgetProvider.ACTION_WIDGET_OPEN_APP))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, started())

        val parser = app.resources.getXml(R.xml.shortcuts)
        // The parser advances to the first intent element, whose attributes name the action and
        // the target class.
        while (parser.name != "intent") parser.next()
        val shortcut = Intent(parser.getAttributeValue(ANDROID, "action"))
            .setClassName(parser.getAttributeValue(ANDROID, "targetPackage"), parser.getAttributeValue(ANDROID, "targetClass"))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(shortcut, 0)!!.activityInfo.name)
    }
}
