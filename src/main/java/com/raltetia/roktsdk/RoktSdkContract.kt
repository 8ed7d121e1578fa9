package com.raltetia.roktsdk

import android.app.Activity
import java.lang.ref.WeakReference
import ve.LayoutModel
import com.raltetia.core.uimodel.ComponentState

/**
 * The view state and the one-off effects of a placement's view model.
 */
internal object RoktSdkContract {

    sealed class Effect {
        class OpenUrlInternal(val url: String, val moveToNextOffer: Boolean) : Effect()

        /** The offer moves on when the browser has been opened, unless told otherwise. */
        class OpenUrlExternal(val url: String, val moveToNextOffer: Boolean = true) : Effect()

        /** Removes the placement from the screen. */
        data object ClosePlacement : Effect()

        class OpenBottomSheetLayout(
            val activity: WeakReference<Activity>,
            val partnerDataInfo: PartnerDataInfo,
            val pluginId: String,
        ) : Effect()

        class OpenOverlayLayout(
            val activity: WeakReference<Activity>,
            val partnerDataInfo: PartnerDataInfo,
            val pluginId: String,
        ) : Effect()
    }

    data class SdkViewState(
        val uiModel: LayoutModel,
        val componentState: ComponentState,
        val pluginId: String,
    )
}
