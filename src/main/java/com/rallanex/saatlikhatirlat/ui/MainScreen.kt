/*
 * Composes the main screen from three view-model StateFlows: the task list, the settings and the
 * next-reminder text. The input row shares taskInput with MainActivity. The top bar opens the
 * settings dialog through a remembered flag, and the dialog's own callback closes it. Tasks are
 * shown active first in a lazy list that scrolls to the top whenever their count changes.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.data.TaskStatus
import com.rallanex.saatlikhatirlat.ui.theme.DarkBackground
import com.rallanex.saatlikhatirlat.ui.theme.DarkSurface
import com.rallanex.saatlikhatirlat.ui.theme.PrimaryIndigoLight
import com.rallanex.saatlikhatirlat.ui.theme.TextPrimary

/**
 * The top bar, the next reminder line, the input row and the tasks, active ones first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MainScreen(viewModel: ReminderViewModel, taskInput: MutableState<String>, onStartVoiceInput: () -> Unit) {
    val tasks by viewModel.tasks.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val nextReminderTime by viewModel.nextReminderTime.collectAsState()
    val showSettingsDialog = remember { mutableStateOf(false) }
    // Keyed rows keep the first visible task in place, so a task added above it would stay out
    // of sight.
    val listState = rememberLazyListState()
    // The effect restarts whenever the count changes, on a delete as well as an add, and jumps to
    // the first row.
    LaunchedEffect(tasks.size) { listState.scrollToItem(0) }
    Scaffold(
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = { MainScreenTopBarActions(viewModel, showSettingsDialog) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSurface, titleContentColor = TextPrimary)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Text("⏰ $nextReminderTime", color = PrimaryIndigoLight, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            MainScreenInputRow(taskInput, onStartVoiceInput, viewModel, LocalFocusManager.current)
            // sortedBy is stable and false sorts before true, so active tasks come first and each
            // group keeps the view model's order: [done A, active B, done C] becomes [B, A, C].
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                content = MainScreenLazyColumnContent(tasks.sortedBy { it.status != TaskStatus.ACTIVE }, viewModel)
            )
        }
    }
    // The dialog sits outside the Scaffold and leaves composition when closed, so its remembered
    // fields are seeded again from the current settings each time it opens.
    if (showSettingsDialog.value) {
        SettingsDialog(settings, viewModel::saveSettings) { showSettingsDialog.value = false }
    }
}
