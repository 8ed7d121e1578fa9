/*
 * Picks the composable that renders a distribution UI model by checking the model's runtime type,
 * then passes every input to it unchanged: OneByOneModel goes to OneByOne, CarouselModel to
 * Carousel and GroupedModel to Grouped.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.uimodel.ComponentState

/**
 * Each of the three branches receives the same uiModel, windowSize, breakpointIndex, sdkState,
 * componentState, onEventSent and modifier, so a new parameter must be added to all three calls.
 */
@Composable
internal fun DistributionComponent(
    uiModel: UiModel,
    windowSize: WindowSizeClass,
    breakpointIndex: Int,
    sdkState: RoktSdkState,
    componentState: ComponentState,
    onEventSent: (UiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any other UiModel subtype falls to the else branch, which emits nothing.
    when (uiModel) {
        is OneByOneModel ->
            OneByOne(
                uiModel = uiModel,
                windowSize = windowSize,
                breakpointIndex = breakpointIndex,
                sdkState = sdkState,
                componentState = componentState,
                onEventSent = onEventSent,
                modifier = modifier,
            )

        is CarouselModel ->
            Carousel(
                uiModel = uiModel,
                windowSize = windowSize,
                breakpointIndex = breakpointIndex,
                sdkState = sdkState,
                componentState = componentState,
                onEventSent = onEventSent,
                modifier = modifier,
            )

        is GroupedModel ->
            Grouped(
                uiModel = uiModel,
                windowSize = windowSize,
                breakpointIndex = breakpointIndex,
                sdkState = sdkState,
                componentState = componentState,
                onEventSent = onEventSent,
                modifier = modifier,
            )

        else -> Unit
    }
}
