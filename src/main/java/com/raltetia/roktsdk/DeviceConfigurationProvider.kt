package com.raltetia.roktsdk

import android.content.Context
import android.content.res.Configuration

import javax.inject.Inject

/**
 * Resolves the colour mode a layout is asked for: the partner's override, or the device's night
 * mode when there is none or it says SYSTEM.
 */
class DeviceConfigurationProvider @Inject constructor(private val context: Context) {

    fun getColorMode(mode: se.a_2?): se.a_2 =
        when (mode) {
            se.a_2.LIGHT, se.a_2.DARK -> mode
            se.a_2.SYSTEM, null ->
                if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                    Configuration.UI_MODE_NIGHT_YES
                ) {
                    se.a_2.DARK
                } else {
                    se.a_2.LIGHT
                }
        }
}
