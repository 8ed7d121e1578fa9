package com.raltetia.roktsdk

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import we.ContextUtils

/* Internal helper function to convert the event listener callbacks of the implementation to a Flow. */
internal fun eventsFlow(viewName: String, isGlobal: Boolean): Flow<RoktEvent> = callbackFlow {
    var targetViewName = viewName
    // A global flow with an empty view name listens under the fixed init-event key; a non-global
    // empty name stays empty.
    if(viewName.isEmpty() && isGlobal) {
        targetViewName = "DEFAULT_ROKT_INIT_EVENT"
    }
    val listenerName = ContextUtils.listenerKey(targetViewName)

    val listener = object : RoktEventListener {
        override fun onEvent(event : RoktEvent) {
            // trySend never suspends and its result is ignored, so an event is dropped if the
            // channel cannot take it.
            trySend(event)
        }
    }
    Rokt.roktImplementation.registerRoktEventListener(listener, listenerName)


    // Suspends the current coroutine until the flow is closed
    awaitClose {
        // Unregisters with the same key used to register.
        Rokt.roktImplementation.unregisterRoktEventListener(listenerName)
    }
}
