/*
 * Event callback that discards every RoktEvent passed to it.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.roktsdk.RoktEvent

internal object RoktScreenEventHandler : (RoktEvent) -> Unit { override fun invoke(event: RoktEvent) {} }
