// Stand-in for the maker's layout renderer (outside code, not available here), which turns a
// layout model into Compose UI. This one draws a close button and the layout's distribution, and
// gives the distribution's offers to the offer pages (FeatureOne) drawn inside it.
package te

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.raltetia.core.features.LocalOffers
import com.raltetia.core.ui.UiEvent
import com.raltetia.roktsdk.ui.UiModel

object f_2 {

    /** Draws [uiModel]: its close button, then its distribution node through [content]. */
    @Composable
    fun a(
        windowSize: Long,
        breakpoint: Int,
        modifier: Modifier,
        uiModel: ve.r1_2,
        componentState: com.raltetia.core.uimodel.ComponentState,
        onEventSent: (UiEvent) -> Unit,
        content: @Composable (UiModel, Modifier) -> Unit,
    ) {
        CompositionLocalProvider(LocalOffers provides uiModel.distribution.offers.orEmpty()) {
            Column(modifier = modifier) {
                BasicText(text = "Close", modifier = Modifier.clickable { onEventSent(UiEvent.Opened) })
                content(uiModel.distribution, Modifier)
            }
        }
    }
}
