/*
 * Fills a lazy list with one row per task in the given list, followed by a trailing spacer. Active
 * tasks get complete, snooze, postpone-to-tomorrow and delete callbacks, and every other status
 * gets reactivate and delete callbacks. Each callback only forwards the task id to the view model,
 * so the rows hold no task state of their own.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallanex.saatlikhatirlat.data.Task
import com.rallanex.saatlikhatirlat.data.TaskStatus

internal class MainScreenLazyColumnContent(
    private val displayList: List<Task>,
    private val viewModel: ReminderViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keying rows by task id lets Compose keep each row's state with its task when the list
        // changes, so task ids must be unique.
        lazyColumn.items(
            displayList,
            key = { it.id }
        ) { task ->
            if (task.status == TaskStatus.ACTIVE) {
                ActiveTaskItem(
                    task,
                    { viewModel.completeTask(task.id) },
                    { viewModel.snoozeTask(task.id, 60) },
                    { viewModel.postponeTaskToTomorrow(task.id) },
                    { viewModel.deleteTask(task.id) }
                )
            } else {
                CompletedTaskItem(
                    task,
                    { viewModel.reactivateTask(task.id) },
                    { viewModel.deleteTask(task.id) }
                )
            }
        }
        // Trailing space below the last task
        lazyColumn.item {
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
