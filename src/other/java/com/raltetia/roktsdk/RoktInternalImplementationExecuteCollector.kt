/*
 * Collects each ExecuteResult from an execute flow and sends it down one of two paths. An
 * Experience result is wrapped with its timestamps and fonts and rendered through the legacy
 * execute calls. A Layout result hides loading indicators, sends three lifecycle signals and hands
 * its plugins to the implementation. Every emission first records timestamps, then reads the start
 * and end times for this executeId from the application state repository. Any exception on either
 * path launches an emit on scope and reports ExperienceResult.Error through legacyExecute with no
 * widgets.
 */
package com.raltetia.roktsdk

import android.graphics.Typeface
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.roktsdk.Rokt.RoktCallback
import com.raltetia.roktsdk.Rokt.RoktEventCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Flow collector that processes ExecuteResult emissions from the core SDK.
 * Handles both Layout and Experience result types.
 */
@Suppress("TooGenericExceptionCaught") // Catching Exception to ensure any execution failure is reported via callback
internal class RoktInternalImplementationExecuteCollector(
    private val implementation: RoktInternalImplementation,
    private val executeId: String,
    private val scope: CoroutineScope,
    private val fontTypefaces: Map<String, WeakReference<Typeface>>?,
    private val placeholders: Map<String, WeakReference<Widget>>,
    private val eventCallback: RoktEventCallback?,
    private val viewName: String,
    private val attributes: Map<String, String>,
    private val callback: RoktCallback?,
    private val callbackReference: WeakReference<RoktCallback>?,
    private val timeStampedViewName: String,
    private val partnerAppConfigMode: PartnerAppConfigMode?
) : FlowCollector<ExecuteResult> {
    override suspend fun emit(value: ExecuteResult) {
        // This call sits outside the try, so a failure here leaves emit instead of reaching the
        // error callback.
        implementation.captureEventTimeStamps(value)
        try {
            // This runs before the state bag is read, so any end time it records is visible to the
            // reads below.
            implementation.updateEventEndTimestamp(executeId)

            // Both timestamps are null when no state bag exists for executeId; they are passed on
            // as null rather than treated as an error.
            val eventStartTimeStamp =
                implementation.applicationStateRepository.getExecuteStateBag(executeId)
                    ?.eventStartTimestamp
            val eventEndTimeStamp =
                implementation.applicationStateRepository.getExecuteStateBag(executeId)
                    ?.eventEndTimeStamp

            when (value) {
                is ExecuteResult.Experience -> {
                    // This is launched on scope and not awaited, so it runs alongside the legacy
                    // call below.
                    scope.launch {
                        implementation.launchExecuteEmit2()
                    }

                    val response = ExperienceData(
                        value,
                        eventStartTimeStamp,
                        eventEndTimeStamp,
                        fontTypefaces
                    )
                    val modelState: ExperienceResult<ExperienceData> =
                        ExperienceResult.Success(response)
                    // The placeholders are converted once, and the result is shared by both legacy
                    // branches.
                    val convertedWidgets = implementation.transformWidgets(placeholders)

                    // A non-null eventCallback selects the two-step path; without one,
                    // legacyExecute runs with no event callback.
                    if (eventCallback != null) {
                        implementation.legacyExecute2Step(
                            viewName,
                            attributes,
                            callback,
                            convertedWidgets,
                            eventCallback,
                            modelState
                        )
                    } else {
                        implementation.legacyExecute(
                            viewName,
                            attributes,
                            callback,
                            convertedWidgets,
                            modelState
                        )
                    }
                }

                is ExecuteResult.Layout -> {
                    // If the weakly held callback has been collected, nothing is called here, but
                    // listeners registered for viewName still get HideLoadingIndicator.
                    callbackReference?.get()?.onShouldHideLoadingIndicator()
                    implementation.applicationStateRepository.getAllEventListener(viewName)
                        .forEach { eventListener ->
                            eventListener.onEvent(RoktEvent.HideLoadingIndicator)
                        }

                    val sessionId = value.sessionId
                    val partnerId = value.pluginConfig.partnerId
                    val instanceId = value.pluginConfig.instanceId

                    // Three signals go out in order (Initialize, LoadStart, LoadComplete) with the
                    // same session, partner and instance ids; the first two carry the start
                    // timestamp and the last carries the end timestamp.
                    implementation.roktEventRepository.sendEvent(
                        signalType = SignalType.SignalInitialize,
                        sessionId = sessionId,
                        partnerId = partnerId,
                        instanceId = instanceId,
                        eventTimeStamp = eventStartTimeStamp
                    )

                    implementation.roktEventRepository.sendEvent(
                        signalType = SignalType.SignalLoadStart,
                        sessionId = sessionId,
                        partnerId = partnerId,
                        instanceId = instanceId,
                        eventTimeStamp = eventStartTimeStamp
                    )

                    implementation.roktEventRepository.sendEvent(
                        signalType = SignalType.SignalLoadComplete,
                        sessionId = sessionId,
                        partnerId = partnerId,
                        instanceId = instanceId,
                        eventTimeStamp = eventEndTimeStamp
                    )

                    // A failure in here is reported after all three signals have already been
                    // sent; the handling matches the outer catch.
                    try {
                        val partnerData = PartnerDataInfo(
                            executeId,
                            viewName,
                            attributes,
                            timeStampedViewName,
                            partnerAppConfigMode
                        )

                        // The font store is only written when typefaces were supplied; null leaves
                        // it as it was.
                        if (fontTypefaces != null) {
                            implementation.appProvider.fontFamilyStore.setFontTypefaces(fontTypefaces)
                        }

                        // Plugins get the raw weak-reference placeholders and the weak callback
                        // reference, not the converted widgets used on the Experience path.
                        implementation.handlePlugins(
                            viewName,
                            value.plugins,
                            sessionId,
                            executeId,
                            partnerData,
                            placeholders,
                            callbackReference
                        )
                    } catch (e: Exception) {
                        // On the error path no widgets are passed (null), so only the error result
                        // reaches the callback.
                        scope.launch {
                            implementation.launchExecuteEmit4()
                        }
                        implementation.legacyExecute(
                            viewName,
                            attributes,
                            callback,
                            null,
                            ExperienceResult.Error(e)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // This also catches failures from the legacy calls in the Experience branch; a
            // legacyExecute that throws there leads to a second legacyExecute carrying the error.
            scope.launch {
                implementation.launchExecuteEmit4()
            }
            implementation.legacyExecute(
                viewName,
                attributes,
                callback,
                null,
                ExperienceResult.Error(e)
            )
        }
    }
}
