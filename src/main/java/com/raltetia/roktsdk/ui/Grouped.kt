/*
 * Shows a group of offers in a styled Box that hosts a NavHost, and moves that NavHost to the page
 * holding the current offer. When componentState.currentOffer changes, an effect either calls
 * onNextOffer directly or, with the fade pair, sets Hide so the alpha fades to 0. The animation's
 * finish listener then navigates and sets Show, which fades back in. The remembered values
 * currentOfferShown, animationState and firstCompose carry this sequence across recompositions.
 * onNextOffer rounds the offer index down to a page start, replaces the back stack, navigates
 * there and sends a Slide event.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.raltetia.core.compose.containerModifier
import com.raltetia.core.compose.rememberStyleState
import com.raltetia.core.compose.stateModifier
import com.raltetia.core.features.FeatureOne
import com.raltetia.core.navigation.clearBackStack
import com.raltetia.core.navigation.safeNavigate
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.uimodel.ComponentAnimation
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.core.uimodel.UiModel
import com.raltetia.core.uimodel.breakpointOffer
import com.raltetia.roktsdk.di.LocalSdkProvider

@Composable
fun Grouped(
    uiModel: UiModel,
    windowSize: Long,
    breakpointIndex: Int,
    sdkState: RoktSdkState,
    componentState: ComponentState,
    onEventSent: (UiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val provider = LocalSdkProvider.current
    val sdkFeatures = provider.features
    val partnerAppConfigMode = provider.partnerInfo.partnerAppConfigMode
    // The feature is required: a missing entry, or one of another type, throws during composition.
    val featureOne = sdkFeatures[FeatureOne::class.java] as? FeatureOne
        ?: throw IllegalStateException("Unable to find '${FeatureOne::class.java}' feature.")

    // Breakpoint index limited to the entries that exist.
    val safeBreakpointIndex = if (breakpointIndex <= (uiModel.offers?.size ?: 0) - 1) {
        // Clamps to the last offer index, so with 3 offers a breakpointIndex of 5 gives 2; with
        // null or empty offers the result is 0.
        breakpointIndex
    } else if (!uiModel.offers.isNullOrEmpty()) {
        (uiModel.offers?.size ?: 0) - 1
    } else {
        0
    }

    // The first item index of the page last navigated to; the effect compares it with the rounded
    // currentOffer to skip navigating to the same page.
    var currentOfferShown by remember { mutableStateOf(0) }
    var animationState by remember { mutableStateOf(AnimationState.Show) }
    // Stays true until the first effect pass, so the initial page is navigated to without fading.
    var firstCompose by remember { mutableStateOf(true) }
    // Fading is used only when both the in and out animations are FadeInOutWithTween; a single
    // fade side behaves like no fade.
    val fadesInAndOut = uiModel.transition.inAnimation == ComponentAnimation.FadeInOutWithTween &&
        uiModel.transition.outAnimation == ComponentAnimation.FadeInOutWithTween

    // Reruns whenever currentOffer changes. After the first pass with the fade pair it only starts
    // the fade-out, and the navigation waits for the fade to finish.
    LaunchedEffect(componentState.currentOffer) {
        // The first pass, and every pass without the fade pair, syncs the shown offer directly;
        // later changes with the fade pair start a fade-out.
        if (!firstCompose && fadesInAndOut) {
            animationState = AnimationState.Hide
        } else {
            // Rounds down to a page start, e.g. currentOffer 5 with 2 items per page gives 4;
            // navigation happens only if 4 is not already shown.
            if (componentState.currentOffer - (componentState.currentOffer % breakpointOffer(
                    breakpointIndex,
                    uiModel.viewableItems
                )) != currentOfferShown
            ) {
                onNextOffer(
                    breakpointIndex, uiModel, componentState, sdkState, featureOne, onEventSent
                ) { offer ->
                    currentOfferShown = offer
                }
            }

            // Cleared only on this branch, so with the fade pair the first pass navigates directly
            // and every later pass takes the Hide branch.
            firstCompose = false
        }
    }

    val animatedAlpha =
        if (fadesInAndOut) {
            // Alpha moves linearly toward 0 or 1 over transition.duration milliseconds.
            animateFloatAsState(
                targetValue = when (animationState) {
                    AnimationState.Hide -> 0f
                    AnimationState.Show -> 1f
                },
                animationSpec = tween(
                    durationMillis = uiModel.transition.duration,
                    easing = LinearEasing,
                ),
                label = "",
                finishedListener = {
                    if (animationState == AnimationState.Hide) {
                        // Runs only when a fade-out ends, so the page changes while invisible; the
                        // fade-in's own finish then matches neither branch and does nothing.
                        onNextOffer(
                            breakpointIndex,
                            uiModel,
                            componentState,
                            sdkState,
                            featureOne,
                            onEventSent
                        ) { offer ->
                            currentOfferShown = offer
                        }
                        // Switching back to Show starts the fade-in of the newly navigated page.
                        animationState = AnimationState.Show
                    }
                }
            ).value
        } else {
            null
        }

    // Use transitions
    val transitionModifier = if (animatedAlpha != null) {
        // The alpha is applied to the NavHost only, so the styled container stays fully visible
        // during the fade.
        Modifier.then(Modifier.graphicsLayer(alpha = animatedAlpha))
    } else {
        Modifier
    }

    // Style state depends on window size, component state and the unclamped breakpointIndex.
    val styleState = rememberStyleState(
        uiModel.properties,
        uiModel.conditionalStyles,
        windowSize,
        componentState,
        breakpointIndex
    ).value
    // Null when the container list is missing or has no entry at the clamped index.
    val containerProperties = uiModel.containerProperties?.getOrNull(safeBreakpointIndex)?.default
    val offerModifier = modifier.then(
        stateModifier(
            containerModifier(
                styleState,
                containerProperties,
                uiModel.properties,
                componentState.isDarkModeEnabled,
                uiModel.transitionModifiers
            ),
            componentState.isDarkModeEnabled
        )
    )

    // Alignment is indexed with the clamped index, unlike the calls that pass breakpointIndex
    // unchanged.
    Box(
        modifier = offerModifier,
        contentAlignment = uiModel.alignments[safeBreakpointIndex].default
    ) {
        // NavHost needs a ViewModelStoreOwner.
        if (LocalViewModelStoreOwner.current != null) {
            NavHost(
                navController = sdkState.navController,
                startDestination = featureOne.startDestination(),
                modifier = transitionModifier
            ) {
                // The offer argument is the number of items per page for this breakpoint, not an
                // offer index.
                featureOne.buildNavGraph(
                    navGraphBuilder = this,
                    navHostController = sdkState.navController,
                    sdkFeatures = sdkFeatures,
                    partnerAppConfigMode = partnerAppConfigMode,
                    offer = breakpointOffer(breakpointIndex, uiModel.viewableItems),
                    routeSubject = { open ->
                        if (open) {
                            onEventSent(UiEvent.Opened)
                        }
                    },
                    layoutSubject = { event ->
                        if (event is UiEvent.Page) {
                            // A page event is marked last exactly when each page holds one item.
                            onEventSent(
                                event.copy(
                                    isLast = breakpointOffer(
                                        breakpointIndex,
                                        uiModel.viewableItems
                                    ) == 1
                                )
                            )
                        } else {
                            onEventSent(event)
                        }
                    }
                )
            }
        }
    }

    // Keyed on Unit, so the Offer event is sent once when this composable enters composition, not
    // on recompositions.
    LaunchedEffect(Unit) {
        onEventSent(
            UiEvent.Offer(
                breakpointOffer(
                    breakpointIndex,
                    uiModel.viewableItems
                )
            )
        )
    }
}

/**
 * Navigates to the page containing componentState.currentOffer and reports the page start through
 * setCurrentOfferShown.
 */
private fun onNextOffer(
    breakpointIndex: Int,
    uiModel: UiModel,
    componentState: ComponentState,
    sdkState: RoktSdkState,
    featureOne: FeatureOne,
    onEventSent: (UiEvent) -> Unit,
    setCurrentOfferShown: (Int) -> Unit
) {
    val numberPerOffer = breakpointOffer(
        breakpointIndex,
        uiModel.viewableItems
    )
    val nearestMultipleOfNumberPerOffer =
        componentState.currentOffer - (componentState.currentOffer % numberPerOffer)
    val navHost = sdkState.navController

    // A NavHostController has its whole back stack cleared; any other controller only pops one
    // entry, before the new page is pushed.
    if (navHost is NavHostController) {
        navHost.clearBackStack()
    } else {
        navHost.popBackStack()
    }

    sdkState.navController.safeNavigate(featureOne.offerRoute(nearestMultipleOfNumberPerOffer))
    // The Slide event carries the page start index and the items-per-page count, e.g. 4 and 2.
    onEventSent(
        UiEvent.Slide(
            nearestMultipleOfNumberPerOffer,
            numberPerOffer
        )
    )
    setCurrentOfferShown(nearestMultipleOfNumberPerOffer)
}
