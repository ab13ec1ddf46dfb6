/*
 * Steps the end-hour state up by one per call, capping it at 23.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class IncrementEndHourAction(private val endHour: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // At 23 a call does nothing.
        if (endHour.value < 23) {
            endHour.value = endHour.value + 1
        }
    }
}
