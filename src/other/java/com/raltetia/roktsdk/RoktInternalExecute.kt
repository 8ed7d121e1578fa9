/*
 * Holds the start and failure steps of the execute flow. executeStart runs a timings step, then
 * announces a loading indicator to the callback and to the view's listeners. executeCatch records
 * event timestamps, sends timings without waiting, falls back to legacy execution with the caught
 * error, tells listeners the placement failed and clears the execute lifecycle for the timestamped
 * view name.
 */
package com.raltetia.roktsdk

import he.a_2
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* Extracted logic from RoktInternalImplementation.execute */
internal suspend fun executeStart(
    implementation: RoktInternalImplementation,
    callback: WeakReference<Rokt.RoktCallback>?,
    viewName: String,
) {
    implementation.timingsRepository.b()

    // The callback is held weakly; once it has been collected only the listeners hear about the
    // loading indicator.
    callback?.get()?.onShouldShowLoadingIndicator()
    val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
    listeners.forEach { listener ->
        listener.onEvent(RoktEvent.ShowLoadingIndicator)
    }
}

/* Extracted logic from RoktInternalImplementation.execute */
internal suspend fun executeCatch(
    implementation: RoktInternalImplementation,
    uiCoroutineScope: CoroutineScope,
    viewName: String,
    attributes: Map<String, String>,
    callback: Rokt.RoktCallback?,
    timeStampedViewName: String?,
    exception: Throwable
) {
    implementation.captureEventTimeStamps(null)
    // Launched rather than awaited, so sending timings never delays the legacy fallback.
    uiCoroutineScope.launch {
        implementation.sendTimings()
    }

    // Falls back to the legacy execution, passing on the caught error
    implementation.legacyExecute(
        viewName,
        attributes,
        callback,
        null,
        a_2.a_3(exception)
    )
    implementation.applicationStateRepository
        .getAllEventListener(viewName)
        .forEach {
            // The failure event carries no placement id here.
            it.onEvent(RoktEvent.PlacementFailure())
        }
    // Cleared last, after the fallback and failure events have run.
    implementation.applicationStateRepository.clearExecuteLifecycle(timeStampedViewName)
}
