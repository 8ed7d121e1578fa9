package se

/**
 * What the partner app said at init; every request to the backend carries it in its headers.
 */
data class PartnerConfig(
    val packageName: String,
    val appVersion: String,
    val roktTagId: String,
    val frameworkType: String
)
