/*
 * Unload-reason callback that ignores every reason passed to it.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.roktsdk.Rokt

internal object RoktScreenUnloadReasonsHandler : (Rokt.UnloadReasons) -> Unit { override fun invoke(reason: Rokt.UnloadReasons) {} }
