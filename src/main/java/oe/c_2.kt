package oe

/**
 * Platform signal types sent to the event endpoint.
 */
enum class c_2 {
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
