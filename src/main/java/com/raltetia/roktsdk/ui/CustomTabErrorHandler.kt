/*
 * Forwards every custom tab URL error, unchanged, to RoktViewModel as an event through setEvent.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent

internal class CustomTabErrorHandler(
    val viewModel: RoktViewModel,
) : Function1<UiEvent.UrlError, Unit> {
    override fun invoke(urlError: UiEvent.UrlError) {
        viewModel.setEvent(urlError)
    }
}
