/*
 * Always returns LIGHT or DARK; the device's night mode is read from the current configuration on
 * every call, never cached.
 */
package com.raltetia.roktsdk

import android.content.Context
import android.content.res.Configuration

import javax.inject.Inject

/**
 * Resolves the colour mode a layout is asked for: the partner's override, or the device's night
 * mode when there is none or it says SYSTEM.
 */
class DeviceConfigurationProvider @Inject constructor(private val context: Context) {

    fun getColorMode(mode: se.ColorMode?): se.ColorMode =
        when (mode) {
            se.ColorMode.LIGHT, se.ColorMode.DARK -> mode
            // Infix and binds tighter than ==, so the mask is applied first: uiMode 0x21 (normal
            // type, night yes) masked with 0x30 gives 0x20, so DARK; an undefined night mode gives
            // 0, so LIGHT.
            se.ColorMode.SYSTEM, null ->
                if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                    Configuration.UI_MODE_NIGHT_YES
                ) {
                    se.ColorMode.DARK
                } else {
                    se.ColorMode.LIGHT
                }
        }
}
