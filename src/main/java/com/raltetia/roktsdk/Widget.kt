package com.raltetia.roktsdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.key
import androidx.compose.ui.platform.ComposeView
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.roktsdk.ui.RoktScreen

/**
 * The embedded placeholder a partner app puts in its layout. An embedded placement is shown in it
 * through [addView]; a full-screen one leaves it to the older engine's [widget].
 */
class Widget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var widget: WidgetLegacy? = null
        private set

    private val composeView = ComposeView(context).also { addView(it) }

    fun addView(
        isFullScreenPlacement: Boolean,
        partnerViewName: String? = null,
        pluginId: String? = null,
        timeStampedViewName: String? = null,
        timeStampedPartnerName: String? = null,
        partnerAppConfigMode: PartnerAppConfigMode? = null,
    ) {
        if (isFullScreenPlacement) {
            widget = widget ?: WidgetLegacy(context).also { addView(it) }
            return
        }
        // timeStampedViewName carries the execute id the placement was registered under. Keyed on
        // it, each execute gets a screen of its own rather than the state remembered for the last.
        composeView.setContent {
            key(timeStampedViewName) {
                RoktScreen(
                    viewName = partnerViewName.orEmpty(),
                    executeId = timeStampedViewName.orEmpty(),
                    pluginId = pluginId,
                    timeStampedViewName = timeStampedPartnerName,
                    partnerAppConfigMode = partnerAppConfigMode,
                )
            }
        }
    }
}
