/*
 * Collects InitResult emissions and passes each one to legacy init, together with the tag id, app
 * version and Application context.
 */
package com.raltetia.roktsdk

import android.app.Application
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts Application-based init to legacy init.
 */
internal class RoktInternalImplementationLegacyInitApplication(
    private val roktTagId: String,
    private val appVersion: String,
    private val application: Application,
) : FlowCollector<InitResult> {
    override suspend fun emit(value: InitResult) {
        RoktLegacy.init(roktTagId, appVersion, application, value)
    }
}
