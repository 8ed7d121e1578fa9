/*
 * Wraps sendTimings in a suspend invoke operator, so an instance can be called like a function.
 */
package com.raltetia.roktsdk

/**
 * Sends timing information.
 */
internal class RoktInternalImplementationExecuteSendTimings(
    private val implementation: RoktInternalImplementation,
) {
    suspend operator fun invoke() {
        implementation.sendTimings()
    }
}
