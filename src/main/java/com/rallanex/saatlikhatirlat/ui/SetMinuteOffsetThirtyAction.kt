/*
 * Sets the shared minute-offset state to 30, while the reset action returns it to 0.
 */
package com.rallanex.saatlikhatirlat.ui

import androidx.compose.runtime.MutableState

internal class SetMinuteOffsetThirtyAction(private val minuteOffset: MutableState<Int>) :
    () -> Unit {
    override fun invoke() {
        minuteOffset.value = 30
    }
}
