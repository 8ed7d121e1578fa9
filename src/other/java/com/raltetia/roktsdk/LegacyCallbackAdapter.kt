/*
 * Bridges legacy placement callbacks to the public Rokt callback and to the event listeners
 * registered under one view name. Load, unload and loading-indicator notifications go to the
 * wrapped callback, while loading-indicator and placement notifications become RoktEvent values
 * sent to each listener the application state repository returns for viewName. Listeners are
 * looked up again on every notification, so listeners added or removed after this adapter is built
 * are still honoured. onLoad and onUnload reach only the callback; the placement events reach only
 * the listeners.
 */
package com.raltetia.roktsdk

/* Adapts a Rokt.RoktCallback to the legacy callback and forwards the legacy events to the listeners registered for the view */
internal class LegacyCallbackAdapter(
    private val callback: Rokt.RoktCallback,
    private val implementation: RoktInternalImplementation,
    private val viewName: String
) : RoktLegacy.RoktLegacyCallback {
    override fun onLoad() {
        callback.onLoad()
    }

    override fun onShouldShowLoadingIndicator() {
        // The callback is told before any listener, so both see the indicator change in the same
        // order each time.
        callback.onShouldShowLoadingIndicator()
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.ShowLoadingIndicator)
        }
    }

    override fun onShouldHideLoadingIndicator() {
        callback.onShouldHideLoadingIndicator()
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.HideLoadingIndicator)
        }
    }

    override fun onUnload(reason: RoktLegacy.UnloadReasons) {
        // The legacy reason is matched to the public enum by its constant name, so both enums need
        // matching names for from to resolve it.
        callback.onUnload(Rokt.UnloadReasons.from(reason.name))
    }

    override fun onFirstPositiveEngagement(id: String, roktEventHandler: RoktLegacy.RoktLegacyEventHandler) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.FirstPositiveEngagement(id, object: FulfillmentAttributes{
                override fun sendAttributes(attributes: Map<String, String>) {
                    roktEventHandler.setFulfillmentAttributes(attributes)
                }
            }))
        }
    }

    override fun onOfferEngagement(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.OfferEngagement(id))
        }
    }

    override fun onPlacementClosed(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementClosed(id))
        }
    }

    override fun onPlacementCompleted(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementCompleted(id))
        }
    }

    /**
     * The id may be null and is passed on unchanged, so listeners must handle a failure event
     * without a placement id.
     */
    override fun onPlacementFailure(id: String?) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementFailure(id))
        }
    }

    override fun onPlacementInteractive(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementInteractive(id))
        }
    }

    override fun onPlacementReady(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PlacementReady(id))
        }
    }

    override fun onPositiveEngagement(id: String) {
        val listeners = implementation.applicationStateRepository.getAllEventListener(viewName)
        listeners.forEach { listener ->
            listener.onEvent(RoktEvent.PositiveEngagement(id))
        }
    }
}
