package com.raltetia.core.model.placement

/**
 * The signal a response option sends when it is chosen.
 */
enum class ResponseSignal { SignalResponse, SignalGatedResponse }

object PlacementKt {
    fun a(signal: ResponseSignal): oe.c_2 =
        when (signal) {
            ResponseSignal.SignalResponse -> oe.c_2.SignalResponse
            ResponseSignal.SignalGatedResponse -> oe.c_2.SignalGatedResponse
        }
}
