/*
 * Function object that, when invoked, wraps the given OpenUrl event in an OpenUrlExternal effect.
 */
package com.raltetia.roktsdk

import o8.SdkEvents

private class RoktViewModelOpenUrlExternalEffect(private val event: SdkEvents.OpenUrl) :
    () -> RoktSdkContract.Effect {
    override fun invoke(): RoktSdkContract.Effect =
        RoktSdkContract.Effect.OpenUrlExternal(event)
}
