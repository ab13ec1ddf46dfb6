/*
 * Steps the start-hour state up by one per call, keeping it strictly below the end hour.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class IncrementStartHourAction(
    private val startHour: MutableState<Int>,
    private val endHour: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // With end 12, a start of 10 becomes 11, while a start of 11 stays.
        if (startHour.value < endHour.value - 1) {
            startHour.value = startHour.value + 1
        }
    }
}
