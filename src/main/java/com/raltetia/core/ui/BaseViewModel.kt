/*
 * Gives each screen's view model one event loop, one state flow and one effect channel. setEvent
 * queues an event, and the loop started in init passes the queued events to handleEvents strictly
 * one after another. Failures go to handleError, which subclasses can override. Subclasses publish
 * through setSuccessState and setEffect and start side work through the launch helpers or call.
 */
package com.raltetia.core.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Base view model: events are handled one at a time in the order they were set, the view state is
 * a state flow and effects are one-off values for a single collector.
 */
abstract class BaseViewModel<E, S, F> : ViewModel() {

    /**
     * Both channels are unlimited, so trySend fails only on a closed channel, and values sent
     * before anyone collects are buffered, not lost.
     */
    private val events = Channel<E>(Channel.UNLIMITED)
    private val effects = Channel<F>(Channel.UNLIMITED)
    private val state = MutableStateFlow<ViewState<S>>(ViewState.Loading)

    val viewState: StateFlow<ViewState<S>> = state.asStateFlow()
    val effect: Flow<F> = effects.receiveAsFlow()

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> handleError(throwable) }

    init {
        viewModelScope.launch {
            // Each failure is caught so that one bad event does not end the loop; without the try,
            // the first exception would stop the handling of every later event.
            for (event in events) {
                try {
                    handleEvents(event)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
    }

    protected abstract suspend fun handleEvents(event: E)

    protected open fun handleError(exception: Throwable) {
        android.util.Log.e("RoktViewModel", exception.message, exception)
    }

    fun setEvent(event: E) {
        events.trySend(event)
    }

    protected fun setEffect(builder: () -> F) {
        effects.trySend(builder())
    }

    protected fun setSuccessState(state: S) {
        // Success is not a data class, so each call creates a value unequal to the last one, and
        // the state flow emits it even when the data is unchanged.
        this.state.value = ViewState.Success(state)
    }

    /** Errors go to [handleError]. */
    protected fun safeLaunch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(exceptionHandler, block = block)
    }

    /** Errors are dropped, so this is safe to use from [handleError] itself. */
    protected fun safeLaunchWithCatch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            runCatching { block() }
        }
    }

    protected suspend fun <T> call(
        flow: Flow<T>,
        onError: suspend (Throwable) -> Unit = { handleError(it) },
        onSuccess: suspend (T) -> Unit,
    ) {
        // catch sees only errors from the flow itself; an exception thrown by onSuccess is not
        // passed to onError and propagates to the caller.
        flow.catch { onError(it) }.collect { onSuccess(it) }
    }
}
