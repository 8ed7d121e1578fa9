package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.a_2

internal class CustomTabErrorHandler(
    val viewModel: RoktViewModel,
) : Function1<a_2.u_2, Unit> {
    override fun invoke(urlError: a_2.u_2) {
        // The error is passed to setEvent as is, without wrapping.
        viewModel.setEvent(urlError)
    }
}
