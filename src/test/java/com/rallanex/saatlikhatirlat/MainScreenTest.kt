/*
 * Drives the main screen through Compose semantics and checks what is shown as well as what
 * reaches the repository and the alarm manager. It covers the launch screen and the permission
 * request, adding tasks by keyboard or button, voice input and every task action. It also covers
 * the settings dialog with its hour limits, and the top bar's bell. Tasks added in setup appear on
 * screen because the activity is launched afterwards.
 */
package com.rallanex.saatlikhatirlat

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.rallanex.saatlikhatirlat.data.ReminderSettings
import com.rallanex.saatlikhatirlat.data.TaskStatus
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import com.rallanex.saatlikhatirlat.ui.DecrementEndHourAction
import com.rallanex.saatlikhatirlat.ui.DecrementStartHourAction
import com.rallanex.saatlikhatirlat.ui.IncrementEndHourAction
import com.rallanex.saatlikhatirlat.ui.IncrementStartHourAction
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    /**
     * onNode requires a single match, so the input field must be the only editable node.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    @Test
    fun mainScreenAsksForNotificationsAndShowsTitleNextReminderAndInput() {
        launch().onActivity {
            // The RequestPermission contract starts an activity with this action, so the first
            // started activity shows that the permission was requested at launch.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(it).nextStartedActivityForResult.intent.action)
        }
        compose.onNodeWithText("Saatlik Hatırlatıcı").assertIsDisplayed()
        compose.onNodeWithText("⏰ Bekleyen aktif görev yok").assertIsDisplayed()
        compose.onNodeWithText("Hızlı görev ekle…").assertIsDisplayed()
    }

    @Test
    fun addTaskWithDoneKeyOrPlusButtonIgnoresBlankAndSetsAlarm() {
        launch()
        type("Süt al")
        compose.onNode(hasSetTextAction()).performImeAction()
        type("Ekmek al")
        clickIcon(ADD)
        // Whitespace alone is sent through both the Done key and +, and neither may add a task.
        type("   ")
        compose.onNode(hasSetTextAction()).performImeAction()
        clickIcon(ADD)

        compose.onNodeWithText("Süt al").assertIsDisplayed()
        compose.onNodeWithText("Ekmek al").assertIsDisplayed()
        // The repository lists the newest task first.
        assertEquals(listOf("Ekmek al", "Süt al"), repository.getTasks().map { it.title })
        val expected = ReminderSettings().run { AlarmScheduler.calculateNextTriggerTime(startHour, endHour, minuteOffset, intervalMinutes) }
        assertEquals(expected, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // The leading space matches the time as it follows the day word in the next-reminder line.
        compose.onNodeWithText(SimpleDateFormat(" HH:mm", Locale.getDefault()).format(expected), substring = true).assertIsDisplayed()
    }

    @Test
    fun micFillsInputWithFirstSpeechResult() {
        val scenario = launch()
        clickIcon(MIC)
        scenario.onActivity { activity ->
            // The notification permission was asked for first.
            val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH }
            // Two candidates are returned; only the first must reach the field.
            val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Su iç", "Su ic"))
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        }
        compose.onNode(hasSetTextAction()).assert(hasText("Su iç"))
    }

    @Test
    fun activeTaskSnoozesPostponesCompletesAndDeletes() {
        repository.addTask("Fatura öde")
        repository.addTask("Spor yap")
        launch()
        // Spor yap was added last, so it is the first row and takes the snooze and then the
        // postpone; the postpone badge then replaces the snooze badge.
        click("1 Saat Ertele")
        compose.onNodeWithText("⏰ 1 saat ertelendi").assertIsDisplayed()
        click("Bugünlük Kapat")
        compose.onNodeWithText("📅 Bugünlük kapalı").assertIsDisplayed()
        // Completing Spor yap moves it below the still-active Fatura öde, so the first Sil deletes
        // Fatura öde.
        click("Tamamla")
        click("Sil", 0)

        val tasks = repository.getTasks()
        assertEquals(listOf("Spor yap"), tasks.map { it.title })
        assertEquals(TaskStatus.COMPLETED, tasks[0].status)
        compose.onNodeWithText("Geri Al").assertIsDisplayed()
    }

    @Test
    fun completedTaskReactivatesAndDeletes() {
        repository.addTask("Kitap oku")
        launch()
        click("Tamamla")
        click("Geri Al")
        assertEquals(TaskStatus.ACTIVE, repository.getTasks()[0].status)
        click("Tamamla")
        click("Sil")
        assertTrue(repository.getTasks().isEmpty())
        compose.onNodeWithText("⏰ Bekleyen aktif görev yok").assertIsDisplayed()
    }

    @Test
    fun settingsDialogSavesOrCancels() {
        repository.addTask("Kitap oku")
        launch()
        clickIcon(GEAR)
        // Raising the start hour and choosing :00, then pressing İptal, must leave the saved
        // settings equal to the defaults.
        click("+", 0)
        click(":00")
        click("İptal")
        assertEquals(ReminderSettings(), repository.getSettings())

        clickIcon(GEAR)
        // Index 0 of + belongs to the start row and index 1 of − to the end row, so the defaults
        // move to start 10 and end 19.
        click("+", 0)
        click("−", 1)
        click(":00")
        click("Kaydet")
        assertEquals(ReminderSettings(startHour = 10, endHour = 19, minuteOffset = 0), repository.getSettings())
        val expected = AlarmScheduler.calculateNextTriggerTime(10, 19, 0, 60)
        assertEquals(expected, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        compose.onNodeWithText(":00", substring = true).assertIsDisplayed()
    }

    @Test
    fun settingsHoursStayInsideTheirLimits() {
        val start = mutableStateOf(6)
        val end = mutableStateOf(7)
        // From start 6 and end 7, none of the three steps may move anything: start has no room
        // below, and the two hours may not meet.
        DecrementStartHourAction(start)()
        IncrementStartHourAction(start, end)()
        DecrementEndHourAction(end, start)()
        assertEquals(6 to 7, start.value to end.value)
        end.value = 23
        IncrementEndHourAction(end)()
        assertEquals(23, end.value)
    }

    @Test
    fun bellShowsReminderNotification() {
        repository.addTask("Su iç")
        launch()
        clickIcon(BELL)
        assertEquals(1, notifications.allNotifications.size)
    }
}
