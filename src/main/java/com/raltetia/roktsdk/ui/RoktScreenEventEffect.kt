package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.a_2
import xj.n0_2

internal class RoktScreenEventEffect(
    private val viewModel: RoktViewModel,
) : suspend (n0_2) -> Unit {
    override suspend fun invoke(scope: n0_2) {
        // The scope is unused; each call sends a_2.h_2.
        viewModel.setEvent(a_2.h_2)
    }
}
