/*
 * Runs the legacy two-step execute. It converts the optional RoktCallback into a legacy callback,
 * keeps it in the implementation's legacyCallbacks, and wraps the event callback so that only
 * first positive engagement reaches it.
 */
package com.raltetia.roktsdk

import com.raltetia.roktsdk.Rokt.RoktCallback
import com.raltetia.roktsdk.Rokt.RoktEventCallback
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyCallback
import java.lang.ref.WeakReference

/**
 * Executes the legacy 2-step experience with event callback.
 */
internal class RoktInternalImplementationLegacyExecute2Step(
    private val viewName: String,
    private val attributes: Map<String, String>,
    private val callback: RoktCallback?,
    private val placeholders: Map<String, WeakReference<WidgetLegacy>>,
    private val experienceModel: ExperienceResult<ExperienceData>,
    private val implementation: RoktInternalImplementation,
    private val roktEventCallback: RoktEventCallback,
) {
    operator fun invoke() {
        // This stays null when no callback is given, and the legacy execute then receives no
        // callback.
        var legacyCallback: RoktLegacyCallback? = null
        if (callback != null) {
            implementation.convertToLegacyCallback(callback, viewName).let {
                legacyCallback = it
                // Each invocation with a callback stores the converted callback on the
                // implementation as well as passing it on.
                implementation.legacyCallbacks.add(it)
            }
        }

        RoktLegacy.execute2Step(
            viewName,
            attributes,
            legacyCallback,
            placeholders,
            RoktInternalImplementationLegacyEventCallback(roktEventCallback),
            experienceModel
        )
    }
}
