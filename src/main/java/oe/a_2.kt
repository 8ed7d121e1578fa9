package oe

/**
 * A name/value pair sent with a signal, as an attribute or as metadata.
 */
data class a_2(val name: String, val value: String)
