/*
 * Adapts a RoktEventCallback to the legacy callback interface and forwards only first positive
 * engagement events to it.
 */
package com.raltetia.roktsdk

import com.raltetia.roktsdk.Rokt.RoktEventCallback
import com.raltetia.roktsdk.Rokt.RoktEventHandler
import com.raltetia.roktsdk.Rokt.RoktEventType
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventCallback
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventHandler
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventType

/**
 * Legacy event callback that only handles FirstPositiveEngagement events.
 */
internal class RoktInternalImplementationLegacyEventCallback(
    private val roktEventCallback: RoktEventCallback,
) : RoktLegacyEventCallback {

    override fun onEvent(
        eventType: RoktLegacyEventType,
        roktEventHandler: RoktLegacyEventHandler,
    ) {
        // Every other legacy event type is dropped silently. The handler passed on is a new lambda
        // that forwards fulfillment attributes to the legacy handler that came with this event.
        when (eventType) {
            RoktLegacyEventType.FirstPositiveEngagement -> {
                roktEventCallback.onEvent(
                    RoktEventType.FirstPositiveEngagement,
                    RoktEventHandler { attributes -> roktEventHandler.setFulfillmentAttributes(attributes) }
                )
            }
            else -> Unit
        }
    }
}
