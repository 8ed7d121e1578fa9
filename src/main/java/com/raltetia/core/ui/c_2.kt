package com.raltetia.core.ui

/**
 * A view model's view state: nothing loaded yet, or loaded data.
 */
sealed class c_2<out T> {

    data object Loading : c_2<Nothing>()

    class d_2<T>(private val data: T) : c_2<T>() {
        fun a(): T = data
    }
}
