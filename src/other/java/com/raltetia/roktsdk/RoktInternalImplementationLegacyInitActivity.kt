/*
 * Collects InitResult emissions and passes each one to legacy init, together with the tag id, app
 * version and Activity.
 */
package com.raltetia.roktsdk

import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts Activity-based init to legacy init.
 */
internal class RoktInternalImplementationLegacyInitActivity(
    private val roktTagId: String,
    private val appVersion: String,
    private val activity: Activity,
) : FlowCollector<InitResult> {
    override suspend fun emit(value: InitResult) {
        RoktLegacy.init(roktTagId, appVersion, activity, value)
    }
}
