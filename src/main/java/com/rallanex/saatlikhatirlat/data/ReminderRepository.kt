/*
 * Stores one task list and one settings object as Gson JSON strings in private SharedPreferences,
 * through a single shared instance. Each change reads the whole list, maps or filters a copy and
 * writes it all back, and @Synchronized keeps these read-modify-write steps from interleaving.
 * Reminders are gated by snoozedUntil, a time in millis, and postponedDate, a day string compared
 * with today.
 */
package com.rallanex.saatlikhatirlat.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReminderRepository(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: ReminderRepository? = null

        /**
         * Double-checked locking: the second check inside the lock stops two threads from each
         * creating an instance, and keeping the application context avoids holding an Activity.
         */
        fun getInstance(context: Context): ReminderRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ReminderRepository(context.applicationContext).also {
                    INSTANCE = it
                }
            }

        fun getTodayString(): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("saatlik_hatirlat_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    private val KEY_TASKS = "key_tasks"
    private val KEY_SETTINGS = "key_settings"

    @Synchronized
    fun getTasks(): List<Task> {
        // Missing or unreadable JSON yields an empty list, which the next save then overwrites.
        val json = prefs.getString(KEY_TASKS, null) ?: return emptyList()
        val type = object : TypeToken<List<Task>>() {}.type
        return try {
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun saveTasks(tasks: List<Task>) {
        val json = gson.toJson(tasks)
        // apply() writes to disk asynchronously, but later reads through these preferences see the
        // new value at once.
        prefs.edit().putString(KEY_TASKS, json).apply()
    }

    @Synchronized
    fun addTask(title: String): Task {
        val task = Task(title = title.trim())
        val current = getTasks().toMutableList()
        current.add(0, task) // listenin en üstüne ekleyelim
        saveTasks(current)
        return task
    }

    @Synchronized
    fun completeTask(taskId: String) {
        // An unknown id changes nothing but still rewrites the list.
        val current = getTasks().map {
            if (it.id == taskId) {
                it.copy(
                    status = TaskStatus.COMPLETED,
                    completedAt = System.currentTimeMillis()
                )
            } else it
        }
        saveTasks(current)
    }

    @Synchronized
    fun reactivateTask(taskId: String) {
        val current = getTasks().map {
            if (it.id == taskId) {
                it.copy(
                    status = TaskStatus.ACTIVE,
                    completedAt = null,
                    snoozedUntil = 0L,
                    postponedDate = null
                )
            } else it
        }
        saveTasks(current)
    }

    @Synchronized
    fun snoozeTask(taskId: String, minutes: Int = 60) {
        // The default of 60 minutes gives now plus 3,600,000 ms.
        val snoozedUntil = System.currentTimeMillis() + minutes * 60 * 1000L
        val current = getTasks().map {
            if (it.id == taskId) it.copy(snoozedUntil = snoozedUntil)
            else it
        }
        saveTasks(current)
    }

    @Synchronized
    fun postponeTaskToTomorrow(taskId: String) {
        // Stores today's date: getDueActiveTasks skips tasks whose postponedDate equals today, so
        // the task stays hidden until the date changes, and clearing the snooze makes it due right
        // then.
        val today = getTodayString()
        val current = getTasks().map {
            if (it.id == taskId) it.copy(
                postponedDate = today,
                snoozedUntil = 0L
            ) else it
        }
        saveTasks(current)
    }

    @Synchronized
    fun deleteTask(taskId: String) {
        val current = getTasks().filterNot { it.id == taskId }
        saveTasks(current)
    }

    /**
     * The default snoozedUntil of 0 always passes the time check, while a task snoozed until one
     * minute from now is left out.
     */
    fun getDueActiveTasks(): List<Task> {
        val now = System.currentTimeMillis()
        val today = getTodayString()
        return getTasks().filter { task ->
            task.status == TaskStatus.ACTIVE &&
                    task.snoozedUntil <= now &&
                    task.postponedDate != today
        }
    }

    fun getAllActiveTasks(): List<Task> {
        return getTasks().filter { it.status == TaskStatus.ACTIVE }
    }

    @Synchronized
    fun getSettings(): ReminderSettings {
        // Falls back to default settings, just as getTasks falls back to an empty list.
        val json = prefs.getString(KEY_SETTINGS, null) ?: return ReminderSettings()
        return try {
            gson.fromJson(json, ReminderSettings::class.java) ?: ReminderSettings()
        } catch (e: Exception) {
            ReminderSettings()
        }
    }

    @Synchronized
    fun saveSettings(settings: ReminderSettings) {
        val json = gson.toJson(settings)
        prefs.edit().putString(KEY_SETTINGS, json).apply()
    }
}
