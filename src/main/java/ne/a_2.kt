package ne

/**
 * Diagnostic codes.
 */
enum class a_2 { EXECUTE, NOT_INITIALIZED, ERROR, VIEW, URL, LAYOUT_CUTOFF, LAYOUT_HIDDEN, LAYOUT_MISSIZED }
