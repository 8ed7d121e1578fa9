/*
 * The out variance lets Loading, a ViewState<Nothing>, serve as the starting value of a ViewState
 * of any type.
 */
package com.raltetia.core.ui

/**
 * A view model's view state: nothing loaded yet, or loaded data.
 */
sealed class ViewState<out T> {

    data object Loading : ViewState<Nothing>()

    class Success<T>(private val data: T) : ViewState<T>() {
        fun data(): T = data
    }
}
