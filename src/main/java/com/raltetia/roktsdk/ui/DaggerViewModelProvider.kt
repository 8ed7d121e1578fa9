package com.raltetia.roktsdk.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import le.ViewModelFactory

class DaggerViewModelProvider(
    private val factory: ViewModelFactory,
) : Function1<CreationExtras, ViewModel> {
    /**
     * Always builds RoktViewModel, whatever class the caller asked for. The extras go through
     * createSavedStateHandle first.
     */
    override fun invoke(extras: CreationExtras): ViewModel =
        factory.create(
            RoktViewModel::class.java,
            extras
                .createSavedStateHandle(),
        )
}
