/*
 * Follows the hourly cycle end to end. An alarm fires the receiver, the notification shows the due
 * tasks, and its actions change a task; the next alarm and the notification then follow. Pending
 * intents are really sent, and the main looper is idled so the broadcasts are delivered before
 * anything is checked. The last test pins the clock to noon through the default time zone to check
 * the next-reminder text.
 */
package com.rallanex.saatlikhatirlat

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.data.ReminderSettings
import com.rallanex.saatlikhatirlat.data.TaskStatus
import com.rallanex.saatlikhatirlat.notification.NotificationHelper
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import com.rallanex.saatlikhatirlat.ui.ReminderViewModel
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReminderTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun notification(): Notification? = notifications.allNotifications.singleOrNull()

    /** Taps one of the notification's actions, as the user would. */
    private fun tap(action: Int) {
        // The index follows the order in which the actions were added: 0 complete, 1 snooze, 2
        // postpone.
        notification()!!.actions[action].actionIntent.send()
        idle()
    }

    private fun fireAlarm() {
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        idle()
    }

    @Test
    fun alarmShowsDueTasksWithActionsAndSetsNextAlarm() {
        repository.addTask("Su iç")
        repository.addTask("Esneme yap")
        // The snoozed task is not due, so the notification counts two tasks and lists the newer
        // one first.
        repository.snoozeTask(repository.addTask("Ertelenen").id)
        AlarmScheduler.scheduleNextReminder(app)
        fireAlarm()

        val shown = notification()!!
        assertEquals("2 görev bekliyor", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("• Esneme yap", "• Su iç"), shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
        assertEquals(listOf("Tamamla", "1 Saat Ertele", "Bugünlük Kapat"), shown.actions.map { it.title.toString() })
        assertEquals("Saatlik Hatırlatmalar", app.getSystemService(NotificationManager::class.java).getNotificationChannel(shown.channelId).name)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        // Handling the alarm must leave exactly one alarm set: the next one.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun notificationActionsChangeTheFirstDueTask() {
        val first = repository.addTask("Fatura öde")
        val second = repository.addTask("Market")
        NotificationHelper.showReminderNotification(app)

        // The first due task is the newest, so the snooze hits Market even though Fatura öde was
        // added first; the rebuilt notification then names Fatura öde.
        tap(1)
        assertTrue(repository.getTasks().first { it.id == second.id }.snoozedUntil > System.currentTimeMillis())
        assertEquals("Fatura öde", notification()!!.extras.getString(Notification.EXTRA_TEXT))
        tap(2)
        assertEquals(ReminderRepository.getTodayString(), repository.getTasks().first { it.id == first.id }.postponedDate)
        // Postponing the last due task leaves nothing due, so the receiver removes the
        // notification.
        assertNull(notification())
    }

    @Test
    fun completingTheLastTaskRemovesNotificationAndAlarm() {
        repository.addTask("Kitap oku")
        AlarmScheduler.scheduleNextReminder(app)
        fireAlarm()
        tap(0)
        assertEquals(TaskStatus.COMPLETED, repository.getTasks()[0].status)
        assertNull(notification())
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun nextReminderBeforeInsideAndAfterTheDaysWindow() {
        // The saved zone is restored in finally. The new offset is noon minus the time already
        // elapsed in the UTC day: at 08:20 UTC it is +3:40, which makes local time 12:00. The
        // offset stays within ±12 hours, so it fits an Int.
        val zone = TimeZone.getDefault()
        // A zone where it is now just past 12:00.
        TimeZone.setDefault(SimpleTimeZone((12 * 3_600_000 - System.currentTimeMillis() % 86_400_000).toInt(), "noon"))
        try {
            repository.addTask("Su iç")
            for ((settings, expected) in listOf(
                ReminderSettings(startHour = 13, endHour = 20) to "Bugün 13:30",
                ReminderSettings(startHour = 9, endHour = 20) to "Bugün 12:30",
                ReminderSettings(startHour = 6, endHour = 11, minuteOffset = 0) to "Yarın 06:00"
            )) {
                repository.saveSettings(settings)
                assertEquals(expected, ReminderViewModel(app).nextReminderTime.value)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
