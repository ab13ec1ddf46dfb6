/*
 * Provides the two task row composables of the main list on a shared card shell. ActiveTaskItem
 * shows the title, at most one status badge and four actions. CompletedTaskItem shows a muted,
 * struck-through title with undo and delete. Neither holds state: every button only calls the
 * callback passed in, and the badge is derived from the task fields each time the item composes.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import com.rallanex.saatlikhatirlat.data.Task
import com.rallanex.saatlikhatirlat.ui.theme.AccentAmber
import com.rallanex.saatlikhatirlat.ui.theme.AccentEmerald
import com.rallanex.saatlikhatirlat.ui.theme.AccentRose
import com.rallanex.saatlikhatirlat.ui.theme.AccentSky
import com.rallanex.saatlikhatirlat.ui.theme.DarkCard
import com.rallanex.saatlikhatirlat.ui.theme.TextMuted
import com.rallanex.saatlikhatirlat.ui.theme.TextPrimary

@Composable
private fun TaskCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = DarkCard)
    ) {
        // The caller's content runs in this Column's scope, so its children stack vertically
        // inside the 12dp padding.
        Column(modifier = Modifier.padding(12.dp), content = content)
    }
}

@Composable
private fun TaskAction(label: String, color: Color, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label, color = color, fontSize = 13.sp) }
}

/**
 * The buttons wrap onto a second line on narrow screens. A postponed-today mark wins over a
 * snooze, as on the widget.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ActiveTaskItem(task: Task, onComplete: () -> Unit, onSnooze: () -> Unit, onPostpone: () -> Unit, onDelete: () -> Unit) {
    val badge = when {
        // postponedDate is compared as a string with getTodayString, so it counts only while it
        // holds exactly today's string; yesterday's date gives no badge.
        task.postponedDate == ReminderRepository.getTodayString() -> "📅 Bugünlük kapalı"
        // snoozedUntil is in epoch milliseconds and is checked against the clock only when the
        // item composes, so the badge can outlast the snooze until the next recomposition.
        task.snoozedUntil > System.currentTimeMillis() -> "⏰ 1 saat ertelendi"
        else -> null
    }
    TaskCard {
        Text(task.title, color = TextPrimary, fontSize = 16.sp)
        if (badge != null) Text(badge, color = AccentAmber, fontSize = 12.sp)
        FlowRow {
            TaskAction(stringResource(R.string.action_complete), AccentEmerald, onComplete)
            TaskAction(stringResource(R.string.action_snooze_1h), AccentSky, onSnooze)
            TaskAction(stringResource(R.string.action_postpone_today), AccentAmber, onPostpone)
            TaskAction("Sil", AccentRose, onDelete)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CompletedTaskItem(task: Task, onReactivate: () -> Unit, onDelete: () -> Unit) {
    TaskCard {
        // The line-through and the muted colour are the only marks of completion; a completed row
        // has no badge.
        Text(task.title, color = TextMuted, fontSize = 16.sp, textDecoration = TextDecoration.LineThrough)
        FlowRow {
            TaskAction("Geri Al", AccentSky, onReactivate)
            TaskAction("Sil", AccentRose, onDelete)
        }
    }
}
