/*
 * Exposes tasks, settings and a next-reminder label as StateFlows, filled from the repository when
 * the view model is created. Every task or settings action writes through the repository first,
 * then calls syncAndRefresh. That call reschedules the alarm, updates widgets, clears the
 * notification when nothing is due, and reloads state. The label is computed with the same
 * AlarmScheduler.calculateNextTriggerTime used for the real alarm, so both agree for the same
 * settings. All work runs on the caller's thread, and no coroutine is launched.
 */
package com.rallanex.saatlikhatirlat.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.data.ReminderSettings
import com.rallanex.saatlikhatirlat.data.Task
import com.rallanex.saatlikhatirlat.data.TaskStatus
import com.rallanex.saatlikhatirlat.notification.NotificationHelper
import com.rallanex.saatlikhatirlat.scheduler.AlarmScheduler
import com.rallanex.saatlikhatirlat.widget.ReminderWidgetProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ReminderViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReminderRepository.getInstance(application)

    private val _tasks = MutableStateFlow<List<Task>>(emptyList())
    val tasks: StateFlow<List<Task>> = _tasks.asStateFlow()

    private val _settings = MutableStateFlow(ReminderSettings())
    val settings: StateFlow<ReminderSettings> = _settings.asStateFlow()

    /**
     * Empty only until init runs loadData; afterwards it holds a day word plus a time, or the
     * no-tasks message.
     */
    private val _nextReminderTime = MutableStateFlow("")
    val nextReminderTime: StateFlow<String> = _nextReminderTime.asStateFlow()

    init {
        loadData()
    }

    /**
     * Reads tasks and settings once and passes that snapshot on, so the label matches the
     * published lists.
     */
    fun loadData() {
        val currentTasks = repository.getTasks()
        val currentSettings = repository.getSettings()
        _tasks.value = currentTasks
        _settings.value = currentSettings
        updateNextReminderDisplay(currentSettings, currentTasks)
    }

    private fun updateNextReminderDisplay(settings: ReminderSettings, allTasks: List<Task>) {
        // Only ACTIVE tasks count here; with none, a fixed message replaces the time.
        val activeTasks = allTasks.filter { it.status == TaskStatus.ACTIVE }
        if (activeTasks.isEmpty()) {
            _nextReminderTime.value = "Bekleyen aktif görev yok"
            return
        }
        val nextTime = AlarmScheduler.calculateNextTriggerTime(
            settings.startHour,
            settings.endHour,
            settings.minuteOffset,
            settings.intervalMinutes
        )
        // HH gives 24-hour time, e.g. 22:05.
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        val cal = Calendar.getInstance().apply { timeInMillis = nextTime }
        val today = Calendar.getInstance()
        // The trigger is today or the next day, so any DAY_OF_YEAR difference means tomorrow,
        // including December 31 to January 1.
        val dayLabel = if (cal.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            "Yarın "
        } else {
            "Bugün "
        }
        _nextReminderTime.value = dayLabel + formatter.format(cal.time)
    }

    fun addTask(title: String) {
        // Blank titles return early, touching neither the repository nor the alarm.
        if (title.isBlank()) return
        repository.addTask(title)
        syncAndRefresh()
    }

    fun completeTask(taskId: String) {
        repository.completeTask(taskId)
        syncAndRefresh()
    }

    fun reactivateTask(taskId: String) {
        repository.reactivateTask(taskId)
        syncAndRefresh()
    }

    /**
     * Without an argument the snooze lasts 60 minutes.
     */
    fun snoozeTask(taskId: String, minutes: Int = 60) {
        repository.snoozeTask(taskId, minutes)
        syncAndRefresh()
    }

    fun postponeTaskToTomorrow(taskId: String) {
        repository.postponeTaskToTomorrow(taskId)
        syncAndRefresh()
    }

    fun deleteTask(taskId: String) {
        repository.deleteTask(taskId)
        syncAndRefresh()
    }

    fun saveSettings(newSettings: ReminderSettings) {
        repository.saveSettings(newSettings)
        syncAndRefresh()
    }

    /**
     * Shows a notification immediately without touching alarms, widgets or state.
     */
    fun testNotificationNow() {
        val app = getApplication<Application>()
        NotificationHelper.showReminderNotification(app)
    }

    /**
     * Callers write to the repository first, because scheduling reads it; loadData runs last so
     * the flows reflect the persisted result.
     */
    private fun syncAndRefresh() {
        val app = getApplication<Application>()
        AlarmScheduler.scheduleNextReminder(app)
        ReminderWidgetProvider.updateAllWidgets(app)
        // The notification is left in place while any due active task remains.
        if (repository.getDueActiveTasks().isEmpty()) {
            NotificationHelper.cancelNotification(app)
        }
        loadData()
    }
}
