/*
 * Lays out the settings dialog. SettingsRow gives every label a fixed 110dp column so the controls
 * line up. HourRow is a −/+ stepper around a two-digit hour, and MinuteChoice is a text button
 * coloured by selection. The stepper limits and the save live in the action objects built in
 * SettingsDialog. Those objects receive the MutableState holders themselves rather than their
 * values.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallanex.saatlikhatirlat.data.ReminderSettings
import com.rallanex.saatlikhatirlat.ui.theme.PrimaryIndigoLight
import com.rallanex.saatlikhatirlat.ui.theme.TextMuted

@Composable
private fun SettingsRow(label: String, content: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.width(110.dp))
        content()
    }
}

@Composable
private fun HourRow(label: String, hour: MutableState<Int>, onDecrement: () -> Unit, onIncrement: () -> Unit) {
    SettingsRow(label) {
        TextButton(onClick = onDecrement) { Text("−") }
        // %02d pads single digits, so 9 shows as 09 and 23 as 23.
        Text("%02d".format(hour.value))
        TextButton(onClick = onIncrement) { Text("+") }
    }
}

@Composable
private fun MinuteChoice(label: String, selected: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label, color = if (selected) PrimaryIndigoLight else TextMuted) }
}

/**
 * Edits copies of the settings; only "Kaydet" hands them to onSave, and both buttons close it.
 */
@Composable
internal fun SettingsDialog(currentSettings: ReminderSettings, onSave: (ReminderSettings) -> Unit, onDismiss: () -> Unit) {
    // remember has no key, so these copies are taken once each time the dialog is shown; a
    // settings change while it is open does not reach them.
    val startHour = remember { mutableStateOf(currentSettings.startHour) }
    val endHour = remember { mutableStateOf(currentSettings.endHour) }
    val minuteOffset = remember { mutableStateOf(currentSettings.minuteOffset) }
    // intervalMinutes has no control here but is still handed to SaveSettingsAction along with the
    // other three.
    val intervalMinutes = remember { mutableStateOf(currentSettings.intervalMinutes) }
    val saveSettings = SaveSettingsAction(onSave, currentSettings, startHour, endHour, minuteOffset, intervalMinutes)
    // The confirm button runs onSave before onDismiss, so the dialog closes only after the edits
    // are handed over. A tap outside or the back button goes straight to onDismiss without saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ayarlar") },
        text = {
            Column {
                // The start increment also gets endHour and the end decrement gets startHour, so
                // each can check the other bound; with start 6 and end 7, neither moves.
                HourRow("Başlangıç", startHour, DecrementStartHourAction(startHour), IncrementStartHourAction(startHour, endHour))
                HourRow("Bitiş", endHour, DecrementEndHourAction(endHour, startHour), IncrementEndHourAction(endHour))
                SettingsRow("Dakika") {
                    MinuteChoice(":00", minuteOffset.value == 0, ResetMinuteOffsetAction(minuteOffset))
                    MinuteChoice(":30", minuteOffset.value == 30, SetMinuteOffsetThirtyAction(minuteOffset))
                }
            }
        },
        confirmButton = { TextButton(onClick = { saveSettings(); onDismiss() }) { Text("Kaydet") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("İptal") } }
    )
}
