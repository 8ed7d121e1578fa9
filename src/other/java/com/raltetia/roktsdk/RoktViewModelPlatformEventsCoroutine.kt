/*
 * Splits SDK events into ordinary ones, sent together to eventRepository as NetworkEvents, and
 * SignalSdkDiagnostic ones, handled one by one. A diagnostic whose stacktrace reports a selector
 * mismatch triggers an unload, and each new stacktrace is logged as a view warning.
 */
package com.raltetia.roktsdk

import h8.NetworkAttribute
import h8.NetworkEvent
import N7.DiagnosticCategory
import N7.DiagnosticSeverity
import o8.SdkEvent
import o8.SdkEventType
import java.util.UUID

private suspend fun RoktViewModel.platformEventsCoroutine(events: List<SdkEvent>) {
    // Each event gets a fresh random eventId, a missing tokenMap entry becomes an empty string,
    // and null metadata becomes an empty list.
    val singleEvents: List<NetworkEvent> = events.filter { it.type != SdkEventType.SignalSdkDiagnostic }.map { sdkEvent ->
        NetworkEvent(
            name = sdkEvent.name,
            eventType = sdkEvent.type.toNetworkEventType(),
            instanceGuid = sdkEvent.id,
            token = tokenMap[sdkEvent.id] ?: "",
            sessionId = sdkEvent.source,
            eventId = UUID.randomUUID().toString(),
            metadata = sdkEvent.metadata?.map { NetworkAttribute(it.key, it.value) } ?: emptyList(),
            attributes = sdkEvent.attributes.map { NetworkAttribute(it.key, it.value) }
        )
    }

    // The call is skipped when every event was a diagnostic.
    if (singleEvents.isNotEmpty()) eventRepository.sendEvents(singleEvents)

    events.filter { it.type == SdkEventType.SignalSdkDiagnostic }.forEach {
        val stacktrace = it.metadata?.get("stacktrace")
        if (stacktrace != null && stacktrace.contains("Plugin targetElementSelector does not match the location")) {
            sendUnload(Rokt.UnloadReasons.UNKNOWN_PLACEHOLDER)
        }

        // Each distinct diagnostic message is reported only once
        if (!sentDiagnosticsMessages.contains(stacktrace)) {
            sentDiagnosticsMessages.add(stacktrace)
            roktDiagnosticRepository.log(
                category = DiagnosticCategory.VIEW,
                message = stacktrace ?: "",
                severity = DiagnosticSeverity.WARNING,
                name = it.name
            )
        }
    }
}
