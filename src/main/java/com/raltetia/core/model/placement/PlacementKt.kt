/*
 * Translates ResponseSignal into oe.SignalType by matching names; the when is exhaustive, so a new
 * ResponseSignal value fails to compile until it is mapped.
 */
package com.raltetia.core.model.placement

/**
 * The signal a response option sends when it is chosen.
 */
enum class ResponseSignal { SignalResponse, SignalGatedResponse }

object PlacementKt {
    fun signalType(signal: ResponseSignal): oe.SignalType =
        when (signal) {
            ResponseSignal.SignalResponse -> oe.SignalType.SignalResponse
            ResponseSignal.SignalGatedResponse -> oe.SignalType.SignalGatedResponse
        }
}
