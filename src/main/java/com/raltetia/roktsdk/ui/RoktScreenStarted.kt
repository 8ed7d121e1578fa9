/*
 * Signals the view model that the screen has started.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent

internal fun sendStarted(viewModel: RoktViewModel) {
    viewModel.setEvent(event = UiEvent.Started)
}
