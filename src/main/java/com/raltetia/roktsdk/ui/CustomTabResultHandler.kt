package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent

internal class CustomTabResultHandler(
    private val viewModel: RoktViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // The boolean result is passed on unchanged inside UiEvent.CustomTabResult.
        viewModel.setEvent(UiEvent.CustomTabResult(result))
    }
}
