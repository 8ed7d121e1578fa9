/*
 * Shows a bottom-sheet placement in an activity of its own. startActivity builds its intent
 * through placementIntent from the partner data, plugin id and execute id. onCreate then passes
 * control to showPlacement, anchored at the bottom centre.
 */
package com.raltetia.roktsdk.ui.bottomsheet

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.Alignment
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.ui.overlay.placementIntent
import com.raltetia.roktsdk.ui.overlay.showPlacement

/**
 * Shows a bottom-sheet placement at the bottom of the partner's screen until the placement closes.
 */
class BottomSheetActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPlacement(Alignment.BottomCenter)
    }

    companion object {
        fun startActivity(
            activity: Activity,
            partnerDataInfo: PartnerDataInfo,
            pluginId: String,
            executeId: String,
        ) {
            // Launched from the partner's activity without flags, so it opens on that activity's
            // task above the partner's screen.
            activity.startActivity(
                placementIntent(activity, BottomSheetActivity::class.java, partnerDataInfo, pluginId, executeId)
            )
        }
    }
}
