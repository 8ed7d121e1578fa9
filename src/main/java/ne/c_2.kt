package ne

/**
 * Diagnostic severity.
 */
enum class c_2 { INFO, WARNING, ERROR }
