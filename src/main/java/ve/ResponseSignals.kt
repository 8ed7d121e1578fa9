/*
 * Matches the string against ResponseSignal entry names exactly and case-sensitively, so an empty
 * or unknown string gives SignalResponse.
 */
package ve

import com.raltetia.core.model.placement.ResponseSignal

/**
 * Reads a response option's signal type; an unknown or missing type is a plain response.
 */
object ResponseSignals {
    fun parse(signalType: String): ResponseSignal =
        ResponseSignal.entries.firstOrNull { it.name == signalType } ?: ResponseSignal.SignalResponse
}
