/*
 * Models a layout's distribution nodes: one offer at a time, a group, or a horizontal carousel.
 * The sealed UiModel lets callers switch over exactly these three. OneByOneModel and GroupedModel
 * also implement core's UiModel and override its style members. CarouselModel keeps its own
 * per-breakpoint vertical alignments, gaps and peek-through sizes.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp

import com.raltetia.core.uimodel.BreakpointValue
import com.raltetia.core.uimodel.OfferModel
import com.raltetia.core.uimodel.StyleProperties
import com.raltetia.core.uimodel.Transition

/**
 * A distribution node of a layout: how its offers are laid out.
 */
sealed interface UiModel {
    /**
     * Can be null as well as empty, so readers must handle both.
     */
    val offers: List<OfferModel>?
    val viewableItems: List<Int>
}

/**
 * Read by the OneByOne composable, which shows only the current offer and reports it as a
 * one-offer slide.
 */
data class OneByOneModel(
    override val offers: List<OfferModel>?,
    override val viewableItems: List<Int>,
    override val transition: Transition,
    override val properties: StyleProperties,
    override val conditionalStyles: List<StyleProperties>,
    override val containerProperties: List<BreakpointValue<StyleProperties>>?,
    override val transitionModifiers: List<StyleProperties>,
    override val alignments: List<BreakpointValue<Alignment>>
) : UiModel, com.raltetia.core.uimodel.UiModel

/**
 * Has the same fields as OneByOneModel, but data-class equality also compares the class, so a
 * grouped and a one-by-one model holding the same values are never equal.
 */
data class GroupedModel(
    override val offers: List<OfferModel>?,
    override val viewableItems: List<Int>,
    override val transition: Transition,
    override val properties: StyleProperties,
    override val conditionalStyles: List<StyleProperties>,
    override val containerProperties: List<BreakpointValue<StyleProperties>>?,
    override val transitionModifiers: List<StyleProperties>,
    override val alignments: List<BreakpointValue<Alignment>>
) : UiModel, com.raltetia.core.uimodel.UiModel

/**
 * A horizontal pager of offers: per breakpoint its container style, vertical alignment, page
 * spacing, peek-through and number of viewable items.
 */
data class CarouselModel(
    override val offers: List<OfferModel>?,
    val containerProperties: List<BreakpointValue<StyleProperties>>?,
    val alignments: List<BreakpointValue<Alignment.Vertical>>,
    val gaps: List<BreakpointValue<Dp>>?,
    val peekThrough: List<ve.PeekThroughSize>,
    val transitionModifiers: List<StyleProperties>,
    val conditionalStyles: List<StyleProperties>,
    override val viewableItems: List<Int>,
    val properties: StyleProperties
) : UiModel
