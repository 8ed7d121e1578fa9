package com.raltetia.roktsdk

import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventHandler

/**
 * Default callback for fulfillment attributes that forwards to legacy event handler.
 */
internal class RoktInternalImplementationDefaultLegacyCallbackAttributes(
    private val roktEventHandler: RoktLegacyEventHandler,
) : FulfillmentAttributes {
    /**
     * Forwards the map as received to the legacy handler, without filtering.
     */
    override fun sendAttributes(attributes: Map<String, String>) {
        roktEventHandler.setFulfillmentAttributes(attributes)
    }
}
