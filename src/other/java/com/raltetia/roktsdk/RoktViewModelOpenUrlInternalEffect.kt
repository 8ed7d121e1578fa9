/*
 * Function object that, when invoked, wraps the given OpenUrl event in an OpenUrlInternal effect.
 */
package com.raltetia.roktsdk

import o8.SdkEvents

private class RoktViewModelOpenUrlInternalEffect(private val event: SdkEvents.OpenUrl) :
    () -> RoktSdkContract.Effect {
    override fun invoke(): RoktSdkContract.Effect =
        RoktSdkContract.Effect.OpenUrlInternal(event)
}
