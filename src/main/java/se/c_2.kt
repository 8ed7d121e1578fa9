package se

/**
 * What the partner app said at init; every request to the backend carries it in its headers.
 */
data class c_2(
    val packageName: String,
    val appVersion: String,
    val roktTagId: String,
    val frameworkType: String
)
