/*
 * After a one-second pause, runs three independent checks on the given view and reports each one
 * that fails to the view model as a layout-issue event. A single call can therefore send from zero
 * to three events, always in the order cutoff, hidden, mis-sized.
 */
package com.raltetia.roktsdk.ui

import android.view.View
import com.raltetia.core.ui.LayoutIssue
import com.raltetia.core.ui.UiEvent
import com.raltetia.roktsdk.ui.views.isEffectivelyVisible
import com.raltetia.roktsdk.ui.views.isLayoutMisSized
import com.raltetia.roktsdk.ui.views.isViewCutOff
import kotlinx.coroutines.delay

/**
 * Because delay suspends, cancelling the calling coroutine during the pause skips all three
 * checks.
 */
internal suspend fun checkLayout(
    localView: View,
    viewModel: RoktViewModel,
) {
    // Give the view time to be laid out before inspecting it
    delay(1000)

    if (localView.isViewCutOff()) {
        viewModel.setEvent(
            event = UiEvent.LayoutIssueDetected(
                LayoutIssue.LAYOUT_CUTOFF,
            ),
        )
    }

    if (!localView.isEffectivelyVisible()) {
        viewModel.setEvent(
            event = UiEvent.LayoutIssueDetected(
                LayoutIssue.LAYOUT_HIDDEN,
            ),
        )
    }

    if (localView.isLayoutMisSized()) {
        viewModel.setEvent(
            event = UiEvent.LayoutIssueDetected(
                LayoutIssue.LAYOUT_MISSIZED,
            ),
        )
    }
}
