/*
 * Builds a copy of the settings from the screen's current hour, offset and interval states, and
 * hands it to the save callback.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState
import com.rallanex.saatlikhatirlat.data.ReminderSettings

internal class SaveSettingsAction(
    private val onSave: (ReminderSettings) -> Unit,
    private val currentSettings: ReminderSettings,
    private val startHour: MutableState<Int>,
    private val endHour: MutableState<Int>,
    private val minuteOffset: MutableState<Int>,
    private val intervalMinutes: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The states are read when the action runs, not when it is built, and any fields not
        // listed here keep their values from currentSettings.
        onSave(currentSettings.copy(
            startHour = startHour.value,
            endHour = endHour.value,
            minuteOffset = minuteOffset.value,
            intervalMinutes = intervalMinutes.value
        ))
    }
}
