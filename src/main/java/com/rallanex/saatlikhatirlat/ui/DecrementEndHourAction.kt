/*
 * Steps the end-hour state down by one per call, but never down to the start hour.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class DecrementEndHourAction(
    private val endHour: MutableState<Int>,
    private val startHour: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // With start 9, an end of 11 becomes 10, while an end of 10 stays.
        if (endHour.value > startHour.value + 1) {
            endHour.value = endHour.value - 1
        }
    }
}
