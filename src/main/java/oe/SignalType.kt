/*
 * Names the signals; EventRepository sends each constant's name as the event type.
 */
package oe

/**
 * Platform signal types sent to the event endpoint.
 */
enum class SignalType {
    SignalLoadStart,
    SignalActivation,
    SignalImpression,
    SignalLoadComplete,
    SignalDismissal,
    SignalResponse,
    SignalGatedResponse,
    SignalTimeOnSite,
    CaptureAttributes
}
