package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.a_2

internal class CustomTabResultHandler(
    private val viewModel: RoktViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // The boolean result is passed on unchanged inside a_2.d_2.
        viewModel.setEvent(a_2.d_2(result))
    }
}
