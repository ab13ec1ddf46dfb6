/*
 * Steps the start-hour state down by one per call, stopping at the lower bound.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class DecrementStartHourAction(private val startHour: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // Start hour never goes below 6
        if (startHour.value > 6) {
            // From 7 this gives 6; at 6 a call changes nothing.
            startHour.value = startHour.value - 1
        }
    }
}
