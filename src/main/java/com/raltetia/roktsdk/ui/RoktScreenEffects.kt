/*
 * Turns each effect from the view model into a UI action: closing the placement through the shared
 * close flag, starting the bottom-sheet or overlay activity with the caller's execute id, opening
 * a URL externally, or launching a custom tab. Failures to open URLs go back to the same view
 * model as events, so the effect stream and setEvent form a loop. The function suspends while the
 * effect flow keeps emitting, so it belongs in a coroutine tied to the screen.
 */
package com.raltetia.roktsdk.ui

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.raltetia.core.ui.UiEvent
import com.raltetia.roktsdk.RoktSdkContract
import com.raltetia.roktsdk.ui.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.ui.overlay.OverlayActivity
import ie.CustomTabRequest
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import we.ExternalUrlOpener

internal suspend fun collectEffects(
    viewModel: RoktViewModel,
    context: Context,
    customTabLauncher: ManagedActivityResultLauncher<CustomTabRequest, Boolean>,
    closePlacementDelegate: MutableState<Boolean>,
    executeId: String,
) {
    // Effects are handled one at a time in the order they are emitted, and any effect type not
    // matched below is ignored.
    viewModel.effect.onEach { effect ->
        if (effect == RoktSdkContract.Effect.ClosePlacement) {
            closePlacementDelegate.value = true
        } else if (effect is RoktSdkContract.Effect.OpenBottomSheetLayout) {
            // When get() yields null, no activity is started and the effect is dropped; the
            // overlay branch below does the same.
            effect.activity.get()?.let { activity ->
                BottomSheetActivity.startActivity(
                    activity,
                    effect.partnerDataInfo,
                    effect.pluginId,
                    executeId,
                )
            }
        } else if (effect is RoktSdkContract.Effect.OpenOverlayLayout) {
            effect.activity.get()?.let { activity ->
                OverlayActivity.startActivity(
                    activity,
                    effect.partnerDataInfo,
                    effect.pluginId,
                    executeId,
                )
            }
        } else if (effect is RoktSdkContract.Effect.OpenUrlExternal) {
            ExternalUrlOpener.openExternalUrl(
                context,
                effect.url,
                {
                    viewModel.setEvent(
                        event = UiEvent.MoveToNextOffer(effect.moveToNextOffer),
                    )
                },
                { viewModel.setEvent(event = it.copy(moveToNextOffer = effect.moveToNextOffer, isFatal = true)) },
            )
        } else if (effect is RoktSdkContract.Effect.OpenUrlInternal) {
            try {
                customTabLauncher.launch(
                    CustomTabRequest(
                        effect.url,
                        effect.moveToNextOffer,
                    ),
                )
            } catch (e: ActivityNotFoundException) {
                // No app can show the custom tab; report the URL error instead
                viewModel.setEvent(
                    event = UiEvent.UrlError(
                        e,
                        effect.moveToNextOffer,
                    ),
                )
            }
        }
    }.collect()
}
