package com.raltetia.roktsdk.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.raltetia.core.features.FeatureOne
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.roktsdk.di.LocalSdkProvider

/**
 * Shows one offer at a time: the current offer's page, which a response moves on from.
 */
@Composable
internal fun OneByOne(
    uiModel: OneByOneModel,
    windowSize: WindowSizeClass,
    breakpointIndex: Int,
    sdkState: RoktSdkState,
    componentState: ComponentState,
    onEventSent: (UiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val provider = LocalSdkProvider.current
    val featureOne = provider.features[FeatureOne::class.java] as? FeatureOne
        ?: throw IllegalStateException("Unable to find '${FeatureOne::class.java}' feature.")
    val offer = componentState.currentOffer
    var offerShown by remember { mutableStateOf(offer) }

    // A newly shown offer is recorded, with its impressions; the first one is sent as Offer below.
    LaunchedEffect(offer) {
        if (offer != offerShown) {
            offerShown = offer
            onEventSent(UiEvent.Slide(offer, ONE_OFFER))
        }
    }

    Box(modifier = modifier) {
        featureOne.offerPage(
            offer,
            provider.partnerInfo.partnerAppConfigMode,
            {},
            { event ->
                // With one offer shown, a response moves on to the next offer.
                onEventSent(if (event is UiEvent.Page) event.copy(isLast = true) else event)
            },
        )
    }

    LaunchedEffect(Unit) {
        onEventSent(UiEvent.Offer(ONE_OFFER))
    }
}

private const val ONE_OFFER = 1
