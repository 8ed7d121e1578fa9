package ne

/**
 * Diagnostic severity.
 */
enum class DiagnosticSeverity { INFO, WARNING, ERROR }
