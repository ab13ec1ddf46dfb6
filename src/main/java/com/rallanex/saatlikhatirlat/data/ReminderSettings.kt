/*
 * Reminder window, offset, interval and alert toggles, saved as JSON by ReminderRepository.
 */
package com.rallanex.saatlikhatirlat.data

data class ReminderSettings(
    val startHour: Int = 9,
    val endHour: Int = 20,
    val minuteOffset: Int = 30,
    val intervalMinutes: Int = 60,
    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true
)
