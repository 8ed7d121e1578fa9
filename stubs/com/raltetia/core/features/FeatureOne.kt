// Stand-in for the maker's offer-page feature (part of its layout renderer, outside code, not
// available here). A page shows its offer's text and one button per response option.
package com.raltetia.core.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.ui.e_2
import com.raltetia.core.uimodel.OfferModel

/** The offers of the distribution being drawn; the renderer gives them. */
internal val LocalOffers = compositionLocalOf<List<OfferModel>> { emptyList() }

class FeatureOne {

    /** The page of offer [page]; choosing a response option sends it as a Page event. */
    @Composable
    fun b(
        page: Int,
        partnerAppConfigMode: PartnerAppConfigMode?,
        onFocusChanged: (Boolean) -> Unit,
        onEvent: (UiEvent) -> Unit,
    ) {
        val offer = LocalOffers.current.getOrNull(page) ?: return
        Column {
            BasicText(text = offer.text)
            offer.a().forEach { option ->
                BasicText(
                    text = option.text,
                    modifier = Modifier.clickable { onEvent(UiEvent.Page(option, e_2.External)) },
                )
            }
        }
    }
}
