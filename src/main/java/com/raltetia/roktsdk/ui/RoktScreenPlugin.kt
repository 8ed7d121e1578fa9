/*
 * Sends exactly one event to the view model. With no plugin id, it sends the location and the
 * dark-mode flag, and a null location becomes an empty string. With a plugin id, it sends only the
 * dark-mode flag.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.core.ui.UiEvent

internal fun sendPluginEvent(
    pluginId: String?,
    viewModel: RoktViewModel,
    location: String?,
    isDarkModeEnabled: Boolean,
) {
    if (pluginId == null) {
        viewModel.setEvent(
            event = UiEvent.PluginLocation(
                location ?: "",
                isDarkModeEnabled,
            ),
        )
    } else {
        viewModel.setEvent(event = UiEvent.PluginDarkMode(isDarkModeEnabled))
    }
}
