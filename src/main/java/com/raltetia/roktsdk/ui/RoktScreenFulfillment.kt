/*
 * Wraps a map of fulfillment attributes in a UiEvent and passes it to the view model as is.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent

internal fun sendFulfillmentAttributes(
    viewModel: RoktViewModel,
    fulfillmentAttributes: Map<String, String>,
) {
    viewModel.setEvent(
        event = UiEvent.FulfillmentAttributes(
            fulfillmentAttributes,
        ),
    )
}
