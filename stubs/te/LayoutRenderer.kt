// Stand-in for the maker's layout renderer (outside code, not available here), which turns a
// layout model into Compose UI. This one draws a close button, the layout's distribution and
// Previous/Next buttons, and gives the distribution's offers to the offer pages (FeatureOne) drawn
// inside it.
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

object LayoutRenderer {

    /** Draws [uiModel]: its close button, its distribution node through [content], then Previous/Next. */
    @Composable
    fun render(
        windowSize: Long,
        breakpoint: Int,
        modifier: Modifier,
        uiModel: ve.LayoutModel,
        componentState: com.raltetia.core.uimodel.ComponentState,
        onEventSent: (UiEvent) -> Unit,
        content: @Composable (UiModel, Modifier) -> Unit,
    ) {
        CompositionLocalProvider(LocalOffers provides uiModel.distribution.offers.orEmpty()) {
            Column(modifier = modifier) {
                BasicText(text = "Close", modifier = Modifier.clickable { onEventSent(UiEvent.Opened) })
                content(uiModel.distribution, Modifier)
                // Previous and Next step by the number of offers viewable at this breakpoint.
                BasicText(text = "Previous", modifier = Modifier.clickable { onEventSent(UiEvent.PreviousOffer(breakpoint)) })
                BasicText(text = "Next", modifier = Modifier.clickable { onEventSent(UiEvent.NextOffer(breakpoint)) })
            }
        }
    }
}
