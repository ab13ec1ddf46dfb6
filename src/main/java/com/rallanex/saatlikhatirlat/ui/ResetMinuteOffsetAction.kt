/*
 * Sets the shared minute-offset state back to zero when invoked.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class ResetMinuteOffsetAction(private val minuteOffset: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        minuteOffset.value = 0
    }
}
