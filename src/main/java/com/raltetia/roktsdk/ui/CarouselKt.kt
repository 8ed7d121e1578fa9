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

import com.raltetia.core.ui.a_2
import com.raltetia.roktsdk.di.LocalSdkProvider

import kotlin.math.ceil

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

import ve.a0_2
import ve.r0_2
import ve.t_2
import ve.y_2

private const val DEBOUNCE_SWIPEABLE_TIMEOUT = 300L
private const val SNAP_VELOCITY_THRESHOLD = 20
private const val OFFSCREEN_PAGE_COUNT = 5
private const val ACCESSIBILITY_READOUT_TEXT = "Page %d of %d"

@OptIn(
    ExperimentalFoundationApi::class,
    FlowPreview::class
)
@Composable
fun Carousel(
    uiModel: t_2,
    windowSize: Long,
    breakpointIndex: Int,
    sdkState: RoktSdkState,
    componentState: y_2,
    onEventSent: (a_2) -> Unit,
    modifier: Modifier = Modifier
) {
    val features = LocalSdkProvider.current.features
    val partnerAppConfigMode =
        LocalSdkProvider.current.partnerInfo.partnerAppConfigMode
    // A missing feature is a hard failure here, so the pager never renders without its page
    // content.
    val featureOne = features[fe.a_2::class.java] as? fe.a_2
        ?: throw IllegalStateException("Unable to find '${fe.a_2::class.java}' feature.")

    // A breakpoint without its own styles falls back to the last defined one
    val breakpointStyles = uiModel.b()
    val breakpoint = if (breakpointIndex <= ((breakpointStyles?.size) ?: 0) - 1)
        breakpointIndex
    else {
        if (uiModel.b().isNullOrEmpty()) {
            0
        } else {
            uiModel.b()?.let { it.size - 1 } ?: 0
        }
    }

    val pagerState =
        rememberPagerState(initialPage = componentState.c(), pageCount = { componentState.e() })

    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(pagerState) {
        val progress = snapshotFlow { pagerState.currentPage }
        // Only a page index that stays unchanged for 300 ms is reported, so the pages passed
        // through during one swipe or fling are not sent.
        progress.debounce {
            DEBOUNCE_SWIPEABLE_TIMEOUT
        }.collect { index ->
            onEventSent(
                a_2.n_2(
                    index,
                    a0_2.a(breakpointIndex, uiModel.h())
                )
            )
        }
    }

    LaunchedEffect(componentState.c()) {
        // Programmatic navigation applies only when the breakpoint's entry is at most 1, or when
        // the list is empty.
        if (shouldAllowNavigateToNext(
                breakpointIndex,
                uiModel.h()
            )
        ) {
            // This runs in the SDK scope rather than the effect's scope, so the scroll is not tied
            // to this effect being restarted.
            sdkState.coroutineScope.launch {
                // Skipping when the pager is already on the target page avoids a needless
                // animation and focus grab.
                if (componentState.c() != pagerState.currentPage) {
                    pagerState.animateScrollToPage(componentState.c(), 0f)
                    // animateScrollToPage suspends until the scroll ends, so focus moves only
                    // after the new page has settled.
                    focusRequester.requestFocus()
                }
            }
        }
    }

    // Stays 0 until the first measure, so a percentage peek-through gives no padding on the first
    // frame.
    var viewWidth by remember { mutableStateOf(0) }
    val updateModel = te.f_2.e(
        uiModel.i(),
        uiModel.g(),
        windowSize,
        componentState,
        breakpointIndex
    ).value
    val model = te.f_2.f(
        updateModel,
        uiModel.b()?.getOrNull(breakpoint)?.a(),
        uiModel.i(),
        componentState.g(),
        uiModel.f()
    )

    val focusableModifier = Modifier
        .semantics {
            contentDescription =
                getAccessibilityDescription(componentState.c(), breakpointIndex, uiModel, componentState)
        }
        .focusRequester(focusRequester)
        .focusable()

    Box(
        modifier = focusableModifier
    ) {
        val baseModifier = modifier
            .then(te.f_2.d(model, componentState.g()))
            .onSizeChanged { size ->
                viewWidth = size.width
            }

        val verticalAlignment = uiModel.c()[breakpoint].a()

        val pageSize = carouselPageSize(breakpointIndex, uiModel.h())

        val peekThroughDimension = getPeekThroughDimension(
            breakpointIndex,
            viewWidth,
            uiModel.e(),
            LocalDensity.current,
            componentState.c(),
            componentState.e(),
            uiModel.h()
        )

        // A breakpoint without a spacing entry gets no gap between pages.
        val spacing = uiModel.d()
            ?.getOrNull(breakpoint)
            ?.a()
            ?: 0.dp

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
                    a0_2.a(
                        breakpointIndex,
                        uiModel.h()
                    )
                )
            ),
            pageContent = { index ->
                featureOne.b(
                    index,
                    partnerAppConfigMode,
                    { focused: Boolean ->
                        if (focused) {
                            onEventSent(a_2.c_2)
                        }
                    },
                    { event: a_2 ->
                        if (event is a_2.r_2) {
                            // isPwaVisible is true only when a0_2.a returns exactly 1 for this
                            // breakpoint.
                            onEventSent(event.b(isPwaVisible = a0_2.a(breakpointIndex, uiModel.h()) == 1))
                        } else {
                            onEventSent(event)
                        }
                    }
                )
                LaunchedEffect(Unit) {
                    onEventSent(
                        a_2.f_2(
                            a0_2.a(
                                breakpointIndex,
                                uiModel.h()
                            )
                        )
                    )
                }
            }
        )
    }
}

private fun carouselPageSize(breakpointIndex: Int, viewableItemsList: List<Int>) = object : PageSize {
    override fun Density.calculateMainAxisPageSize(
        availableSpace: Int,
        pageSpacing: Int
    ): Int {
        // Integer division drops the remainder and pageSpacing is ignored: 1080 px split by 3
        // gives 360 px per page.
        return availableSpace / a0_2.a(breakpointIndex, viewableItemsList)
    }
}

private fun getAccessibilityDescription(
    currentPage: Int,
    breakpointIndex: Int,
    uiModel: t_2,
    componentState: y_2
) = String.format(
    ACCESSIBILITY_READOUT_TEXT,
    (ceil(currentPage.toDouble() / a0_2.a(breakpointIndex, uiModel.h())) + 1).toInt(),
    ceil(componentState.e().toDouble() / a0_2.a(breakpointIndex, uiModel.h())).toInt()
)

@Composable
private fun getPeekThroughDimension(
    breakpointIndex: Int,
    viewWidth: Int,
    peekThroughSizes: List<r0_2>,
    density: Density,
    currentPage: Int,
    totalPages: Int,
    viewableItemsList: List<Int>
): PaddingValues {
    val viewableItems = a0_2.a(breakpointIndex, viewableItemsList)
    if (peekThroughSizes.isEmpty()) {
        return PaddingValues(0.dp)
    }
    // A breakpoint past the end of the list falls back to the last entry.
    val peekThroughSize = peekThroughSizes[if (breakpointIndex > peekThroughSizes.size - 1) {
        peekThroughSizes.size - 1
    } else {
        breakpointIndex
    }]
    // A fixed size is in dp, a percentage is relative to the measured view width
    val peekThrough = when (peekThroughSize) {
        is r0_2.a_2 -> peekThroughSize.a().dp
        is r0_2.b_2 -> with(density) { (viewWidth * (peekThroughSize.a() / 100)).toDp() }
    }
    // Start and end padding reveal the neighbouring pages where there are any
    return PaddingValues(
        start = if (currentPage != 0 && (viewableItems <= 1 || currentPage > viewableItems)) {
            // The first page never gets start padding, so nothing peeks in from the left.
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

private fun shouldAllowNavigateToNext(pageIndex: Int, list: List<Int>) =
    if (list.isEmpty()) {
        true
    } else {
        // As above, an index past the end of the list uses its last entry.
        list[if (pageIndex > list.size - 1) {
            list.size - 1
        } else {
            pageIndex
        }] <= 1
    }
