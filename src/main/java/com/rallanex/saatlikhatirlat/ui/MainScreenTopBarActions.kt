/*
 * Adds two top-bar icon buttons. One asks the view model for an immediate test notification, and
 * the other only sets the caller-owned showSettingsDialog flag to true.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rallanex.saatlikhatirlat.ui.theme.TextPrimary

@Composable
internal fun RowScope.MainScreenTopBarActions(viewModel: ReminderViewModel, showSettingsDialog: MutableState<Boolean>) {
    IconButton(onClick = { viewModel.testNotificationNow() }) { Icon(Icons.Default.NotificationsActive, null, tint = TextPrimary) }
    // Nothing here sets the flag back to false.
    IconButton(onClick = { showSettingsDialog.value = true }) { Icon(Icons.Default.Settings, null, tint = TextPrimary) }
}
