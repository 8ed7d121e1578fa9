/*
 * Three init states, each with a fixed message that message() returns for diagnostics.
 */
package se

/**
 * The SDK's init state, with the message a diagnostic reports for it.
 */
enum class InitState(private val message: String) {
    NOT_INITIALIZED("SDK is not initialized"),
    INITIALZED("SDK is initialized"),
    INIT_FAILED("SDK init request failed");

    fun message(): String = message
}
