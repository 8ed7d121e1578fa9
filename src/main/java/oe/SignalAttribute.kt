package oe

/**
 * A name/value pair sent with a signal, as an attribute or as metadata.
 */
data class SignalAttribute(val name: String, val value: String)
