package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent
import kotlinx.coroutines.CoroutineScope

internal class RoktScreenEventEffect(
    private val viewModel: RoktViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is unused; each call sends UiEvent.Started.
        viewModel.setEvent(UiEvent.Started)
    }
}
