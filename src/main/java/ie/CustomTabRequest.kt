package ie

/**
 * A URL to open in a custom tab, and whether the offer moves on once the tab is closed.
 */
class CustomTabRequest(val url: String, val moveToNextOffer: Boolean)
