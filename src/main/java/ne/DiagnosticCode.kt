package ne

/**
 * Diagnostic codes.
 */
enum class DiagnosticCode { EXECUTE, NOT_INITIALIZED, ERROR, VIEW, URL, LAYOUT_CUTOFF, LAYOUT_HIDDEN, LAYOUT_MISSIZED }
