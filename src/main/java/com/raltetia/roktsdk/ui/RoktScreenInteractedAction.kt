/*
 * Callback that sets the shared interacted flag to true each time it is invoked.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.runtime.MutableState

internal class RoktScreenInteractedAction(val isInteractedDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isInteractedDelegate.value = true
    }
}
