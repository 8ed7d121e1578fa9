/*
 * Ties cleanup of one execute to a Lifecycle the partner supplied: observe adds an observer that,
 * on ON_DESTROY, drops the event listeners and the stored lifecycle kept under the execute's
 * timestamped view name.
 */
package com.raltetia.roktsdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import javax.inject.Inject

/**
 * Watches the lifecycle the partner gave for this execute, if any; when it is destroyed, the
 * listeners registered with it and the lifecycle itself are let go.
 */
internal class ExecuteLifeCycleObserver @Inject constructor(
    private val lifecycle: Lifecycle?,
    private val applicationStateRepository: ApplicationStateRepository,
    private val partnerDataInfo: PartnerDataInfo,
) {
    fun observe() {
        // Without a timestamped view name there is no key to clean up, so nothing is observed; a
        // null lifecycle likewise adds nothing.
        val key = partnerDataInfo.timeStampedViewName ?: return
        lifecycle?.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    applicationStateRepository.removeEventListeners(key)
                    applicationStateRepository.tempLifecycleMap.remove(key)
                }
            },
        )
    }
}
