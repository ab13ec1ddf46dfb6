/*
 * Renders a single-line quick-add row with a text field bound to the caller's taskInput state, a
 * mic button that only calls the caller's voice callback, and an add button. The keyboard Done
 * action and the add button submit the same way. Non-blank text goes to viewModel.addTask, the
 * state is reset to empty, and focus is cleared.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.rallanex.saatlikhatirlat.R
import com.rallanex.saatlikhatirlat.ui.theme.DarkBorder
import com.rallanex.saatlikhatirlat.ui.theme.PrimaryIndigo
import com.rallanex.saatlikhatirlat.ui.theme.TextPrimary

/**
 * The ColumnScope receiver only limits where this can be called. The weight modifier on the field
 * comes from the Row's own scope.
 */
@Composable
internal fun ColumnScope.MainScreenInputRow(
    taskInput: MutableState<String>,
    onStartVoiceInput: () -> Unit,
    viewModel: ReminderViewModel,
    focusManager: FocusManager,
) {
    // Transparent containers and indicators leave the field with no fill or underline in any
    // state, so only the text, placeholder and indigo cursor show.
    val inputColors = TextFieldDefaults.colors(
        focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
        focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent,
        cursorColor = PrimaryIndigo, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
    )
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) makes the field take whatever width the two 40dp buttons and the 6dp spacer
        // leave. Its Done handler skips blank input such as "  " and otherwise passes the
        // untrimmed text.
        TextField(
            value = taskInput.value,
            onValueChange = { taskInput.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.hizli_ekle_placeholder)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { if (taskInput.value.isNotBlank()) { viewModel.addTask(taskInput.value); taskInput.value = ""; focusManager.clearFocus() } }),
            singleLine = true,
            colors = inputColors
        )
        IconButton(onClick = onStartVoiceInput, modifier = Modifier.size(40.dp).clip(CircleShape).background(DarkBorder)) { Icon(Icons.Default.Mic, null, tint = TextPrimary) }
        Spacer(modifier = Modifier.width(6.dp))
        // This submit must stay the same as the field's Done handler. Resetting taskInput after
        // addTask empties the field on the next recomposition.
        IconButton(onClick = { if (taskInput.value.isNotBlank()) { viewModel.addTask(taskInput.value); taskInput.value = ""; focusManager.clearFocus() } }, modifier = Modifier.size(40.dp).clip(CircleShape).background(PrimaryIndigo)) { Icon(Icons.Default.Add, null, tint = TextPrimary) }
    }
}
