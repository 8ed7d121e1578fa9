package com.raltetia.roktsdk

/**
 * The events a partner app receives for its placements through listeners and Rokt.events.
 */
sealed class RoktEvent {
    object ShowLoadingIndicator : RoktEvent()

    object HideLoadingIndicator : RoktEvent()

    class OfferEngagement(val pluginId: String) : RoktEvent()

    /**
     * executeEventCallback sends the partner's fulfillment attributes back to the placement.
     */
    class FirstPositiveEngagement(
        val pluginId: String,
        val executeEventCallback: (Map<String, String>) -> Unit
    ) : RoktEvent()

    class PositiveEngagement(val pluginId: String) : RoktEvent()

    class PlacementClosed(val pluginId: String) : RoktEvent()

    class PlacementCompleted(val pluginId: String) : RoktEvent()

    class PlacementFailure(val pluginId: String? = null) : RoktEvent()

    class PlacementInteractive(val pluginId: String) : RoktEvent()

    class PlacementReady(val pluginId: String) : RoktEvent()

    class InitComplete(val success: Boolean) : RoktEvent()
}

interface RoktEventListener {
    fun onEvent(event: RoktEvent)
}
