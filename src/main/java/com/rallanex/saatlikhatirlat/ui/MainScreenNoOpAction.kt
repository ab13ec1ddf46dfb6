/*
 * An empty lambda kept as a shared do-nothing callback.
 */
package com.rallanex.saatlikhatirlat.ui

internal val MainScreenNoOpAction: () -> Unit = {}
