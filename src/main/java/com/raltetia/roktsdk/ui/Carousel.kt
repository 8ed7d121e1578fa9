/*
 * Renders a horizontal pager of offers whose page position is held in componentState, sizing each
 * page as a share of the width chosen per breakpoint and padding the edges so neighbouring pages
 * peek in. Pager movement is debounced and reported upward as PageChange events, while an outside
 * change to currentOffer animates the pager to that page and moves focus onto it. Each page's
 * content comes from FeatureOne, and its events are forwarded through onEventSent. Private helpers
 * compute the page size, the spoken page position, the peek padding and whether programmatic
 * scrolling is allowed.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.raltetia.core.compose.containerModifier
import com.raltetia.core.compose.rememberStyleState
import com.raltetia.core.compose.stateModifier
import com.raltetia.core.features.FeatureOne
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.core.uimodel.breakpointOffer
import com.raltetia.roktsdk.di.LocalSdkProvider

import kotlin.math.ceil

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

import ve.PeekThroughSize

/**
 * A page change is reported only after currentPage has stayed put for this many milliseconds, so
 * pages passed through during one swipe are not reported.
 */
private const val DEBOUNCE_SWIPEABLE_TIMEOUT = 300L
private const val SNAP_VELOCITY_THRESHOLD = 20
private const val OFFSCREEN_PAGE_COUNT = 5
/**
 * Filled with the current page group number and the total number of groups by
 * getAccessibilityDescription.
 */
private const val ACCESSIBILITY_READOUT_TEXT = "Page %d of %d"

@OptIn(
    ExperimentalFoundationApi::class,
    FlowPreview::class
)
@Composable
fun Carousel(
    uiModel: CarouselModel,
    windowSize: Long,
    breakpointIndex: Int,
    sdkState: RoktSdkState,
    componentState: ComponentState,
    onEventSent: (UiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val features = LocalSdkProvider.current.features
    val partnerAppConfigMode =
        LocalSdkProvider.current.partnerInfo.partnerAppConfigMode
    // Composition fails with an exception when no FeatureOne is registered in the provider's
    // features.
    val featureOne = features[FeatureOne::class.java] as? FeatureOne
        ?: throw IllegalStateException("Unable to find '${FeatureOne::class.java}' feature.")

    // A breakpoint without its own styles falls back to the last defined one
    val breakpointStyles = uiModel.containerProperties
    // When containerProperties is null or empty the index becomes 0, and getOrNull below then
    // yields no container style; for example, with 3 entries a breakpointIndex of 5 becomes 2.
    val breakpoint = if (breakpointIndex <= ((breakpointStyles?.size) ?: 0) - 1)
        breakpointIndex
    else {
        if (uiModel.containerProperties.isNullOrEmpty()) {
            0
        } else {
            uiModel.containerProperties?.let { it.size - 1 } ?: 0
        }
    }

    // pageCount is a lambda, so the pager reads offerCount again whenever it changes instead of
    // keeping the first value.
    val pagerState =
        rememberPagerState(initialPage = componentState.currentOffer, pageCount = { componentState.offerCount })

    val focusRequester = remember { FocusRequester() }

    // The page reports read the latest breakpoint and callback, not those of the first composition.
    val currentBreakpointIndex by rememberUpdatedState(breakpointIndex)
    val currentOnEventSent by rememberUpdatedState(onEventSent)
    // Keyed on pagerState, so this collector is started once per pager state rather than on every
    // recomposition.
    LaunchedEffect(pagerState) {
        val progress = snapshotFlow { pagerState.currentPage }
        progress.debounce {
            DEBOUNCE_SWIPEABLE_TIMEOUT
        }.collect { index ->
            currentOnEventSent(
                UiEvent.PageChange(
                    index,
                    breakpointOffer(currentBreakpointIndex, uiModel.viewableItems)
                )
            )
        }
    }

    // Restarts each time currentOffer changes; the scroll only happens when
    // shouldAllowNavigateToNext passes for this breakpoint.
    LaunchedEffect(componentState.currentOffer) {
        if (shouldAllowNavigateToNext(
                breakpointIndex,
                uiModel.viewableItems
            )
        ) {
            // Launched in the SDK's scope rather than this effect's own scope, so the effect
            // restarting does not cancel a scroll that is already running.
            sdkState.coroutineScope.launch {
                // Skipping the scroll when the pager already shows currentOffer avoids a redundant
                // animation and a focus request after a user swipe.
                if (componentState.currentOffer != pagerState.currentPage) {
                    pagerState.animateScrollToPage(componentState.currentOffer, 0f)
                    focusRequester.requestFocus()
                }
            }
        }
    }

    // Stays 0 until the first measurement, so a percentage peek-through gives no padding on the
    // first frame.
    var viewWidth by remember { mutableStateOf(0) }
    val updateModel = rememberStyleState(
        uiModel.properties,
        uiModel.conditionalStyles,
        windowSize,
        componentState,
        breakpointIndex
    ).value
    val model = containerModifier(
        updateModel,
        uiModel.containerProperties?.getOrNull(breakpoint)?.default,
        uiModel.properties,
        componentState.isDarkModeEnabled,
        uiModel.transitionModifiers
    )

    // The description and focus sit on the outer Box, so requestFocus above lands on the node that
    // announces the page position.
    val focusableModifier = Modifier
        .semantics {
            contentDescription =
                getAccessibilityDescription(componentState.currentOffer, breakpointIndex, uiModel, componentState)
        }
        .focusRequester(focusRequester)
        .focusable()

    Box(
        modifier = focusableModifier
    ) {
        val baseModifier = modifier
            .then(stateModifier(model, componentState.isDarkModeEnabled))
            .onSizeChanged { size ->
                viewWidth = size.width
            }

        val verticalAlignment = uiModel.alignments[breakpoint].default

        // Pages share the available width, so the pager shows as many pages as breakpointOffer
        // gives for this breakpoint.
        val pageSize = carouselPageSize(breakpointIndex, uiModel.viewableItems)

        val peekThroughDimension = getPeekThroughDimension(
            breakpointIndex,
            viewWidth,
            uiModel.peekThrough,
            LocalDensity.current,
            componentState.currentOffer,
            componentState.offerCount,
            uiModel.viewableItems
        )

        val spacing = uiModel.gaps
            ?.getOrNull(breakpoint)
            ?.default
            ?: 0.dp

        // The fling behaviour caps one fling at the same count breakpointOffer gives for the page
        // size, so one fling moves at most one screenful.
        HorizontalPager(
            state = pagerState,
            modifier = baseModifier,
            contentPadding = peekThroughDimension,
            pageSize = pageSize,
            pageSpacing = spacing,
            verticalAlignment = verticalAlignment,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                pagerSnapDistance = PagerSnapDistance.atMost(
                    breakpointOffer(
                        breakpointIndex,
                        uiModel.viewableItems
                    )
                )
            ),
            pageContent = { index ->
                featureOne.offerPage(
                    index,
                    partnerAppConfigMode,
                    { focused: Boolean ->
                        if (focused) {
                            // Sent every time a page reports it gained focus, so it can fire more
                            // than once.
                            onEventSent(UiEvent.Opened)
                        }
                    },
                    { event: UiEvent ->
                        if (event is UiEvent.Page) {
                            // isLast is true only when breakpointOffer returns exactly 1 for this
                            // breakpoint.
                            onEventSent(event.copy(isLast = breakpointOffer(breakpointIndex, uiModel.viewableItems) == 1))
                        } else {
                            // Non-page events pass through unchanged.
                            onEventSent(event)
                        }
                    }
                )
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
        )
    }
}

/**
 * The page spacing is not subtracted; for example, 1000 px of space with a count of 2 gives 500 px
 * pages.
 */
private fun carouselPageSize(breakpointIndex: Int, viewableItemsList: List<Int>) = object : PageSize {
    override fun Density.calculateMainAxisPageSize(
        availableSpace: Int,
        pageSpacing: Int
    ): Int {
        return availableSpace / breakpointOffer(breakpointIndex, viewableItemsList)
    }
}

/**
 * For example, page 2 with a count of 2 and 5 offers gives ceil(1)+1 = 2 and ceil(2.5) = 3, which
 * reads "Page 2 of 3".
 */
private fun getAccessibilityDescription(
    currentPage: Int,
    breakpointIndex: Int,
    uiModel: CarouselModel,
    componentState: ComponentState
) = String.format(
    ACCESSIBILITY_READOUT_TEXT,
    (ceil(currentPage.toDouble() / breakpointOffer(breakpointIndex, uiModel.viewableItems)) + 1).toInt(),
    ceil(componentState.offerCount.toDouble() / breakpointOffer(breakpointIndex, uiModel.viewableItems)).toInt()
)

@Composable
private fun getPeekThroughDimension(
    breakpointIndex: Int,
    viewWidth: Int,
    peekThroughSizes: List<PeekThroughSize>,
    density: Density,
    currentPage: Int,
    totalPages: Int,
    viewableItemsList: List<Int>
): PaddingValues {
    val viewableItems = breakpointOffer(breakpointIndex, viewableItemsList)
    // With no peek-through sizes there is no padding on either side.
    if (peekThroughSizes.isEmpty()) {
        return PaddingValues(0.dp)
    }
    // A breakpoint past the end of the list uses the last size.
    val peekThroughSize = peekThroughSizes[if (breakpointIndex > peekThroughSizes.size - 1) {
        peekThroughSizes.size - 1
    } else {
        breakpointIndex
    }]
    // A fixed size is in dp, a percentage is relative to the measured view width
    val peekThrough = when (peekThroughSize) {
        is PeekThroughSize.Fixed -> peekThroughSize.dp().dp
        is PeekThroughSize.Percentage -> with(density) { (viewWidth * (peekThroughSize.percent() / 100)).toDp() }
    }
    // Start and end padding reveal the neighbouring pages where there are any
    return PaddingValues(
        start = if (currentPage != 0 && (viewableItems <= 1 || currentPage > viewableItems)) {
            // The first page never gets start padding; with a count of 2, page 1 gets none and
            // page 3 does, because 3 > 2.
            peekThrough
        } else {
            0.dp
        },
        end = if (viewableItems > 1 && currentPage + viewableItems >= totalPages ||
            viewableItems == 1 && currentPage >= totalPages - 1
        ) {
            0.dp
        } else {
            peekThrough
        }
    )
}

/**
 * True when the list is empty or the clamped entry is at most 1; for example, [1, 3] with index 5
 * reads 3, which gives false.
 */
private fun shouldAllowNavigateToNext(pageIndex: Int, list: List<Int>) =
    if (list.isEmpty()) {
        true
    } else {
        list[if (pageIndex > list.size - 1) {
            list.size - 1
        } else {
            pageIndex
        }] <= 1
    }
