// Stand-in for the maker's offer-page feature (part of its layout renderer, outside code, not
// available here). A page shows its offer's text and one button per response option.
package com.raltetia.core.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.ui.LinkTarget
import com.raltetia.core.uimodel.OfferModel

private const val OFFER_INDEX = "offerIndex"
private const val OFFER_ROUTE = "offer/{$OFFER_INDEX}"

/** The offers of the distribution being drawn; the renderer gives them. */
internal val LocalOffers = compositionLocalOf<List<OfferModel>> { emptyList() }

class FeatureOne {

    /** The page of offer [page]; choosing a response option sends it as a Page event. */
    @Composable
    fun offerPage(
        page: Int,
        partnerAppConfigMode: PartnerAppConfigMode?,
        onFocusChanged: (Boolean) -> Unit,
        onEvent: (UiEvent) -> Unit,
    ) {
        val offer = LocalOffers.current.getOrNull(page) ?: return
        Column {
            BasicText(text = offer.text)
            offer.responseOptions().forEach { option ->
                BasicText(
                    text = option.text,
                    modifier = Modifier.clickable { onEvent(UiEvent.Page(option, LinkTarget.External)) },
                )
            }
        }
    }

    /** The offer route with no offer index given: the group starting at the first offer. */
    fun startDestination(): String = OFFER_ROUTE

    fun offerRoute(offerIndex: Int): String = "offer/$offerIndex"

    /** One offer route: the pages of the [offer] offers from its offer index on. */
    fun buildNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navHostController: NavHostController,
        sdkFeatures: Map<Class<*>, Any>,
        partnerAppConfigMode: PartnerAppConfigMode?,
        offer: Int,
        routeSubject: (Boolean) -> Unit,
        layoutSubject: (UiEvent) -> Unit,
    ) {
        navGraphBuilder.composable(
            OFFER_ROUTE,
            arguments = listOf(navArgument(OFFER_INDEX) {
                type = NavType.IntType
                defaultValue = 0
            }),
        ) { entry ->
            val first = entry.arguments?.getInt(OFFER_INDEX) ?: 0
            Column {
                for (page in first until first + offer) {
                    offerPage(page, partnerAppConfigMode, routeSubject, layoutSubject)
                }
            }
        }
    }
}
