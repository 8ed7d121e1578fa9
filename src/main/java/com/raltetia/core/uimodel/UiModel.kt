/*
 * Describes what a grouped distribution needs in order to be drawn, and leaves the drawing to
 * implementers; breakpointOffer turns viewableItems into the group size for one breakpoint.
 */
package com.raltetia.core.uimodel

import androidx.compose.ui.Alignment

/**
 * A distribution that shows its offers in groups (one-by-one is a group of one): the offers, how
 * many are viewable per breakpoint, the transition between groups and the container's style.
 */
interface UiModel {
    val offers: List<OfferModel>?
    val viewableItems: List<Int>
    val transition: Transition
    val properties: StyleProperties
    val conditionalStyles: List<StyleProperties>
    val containerProperties: List<BreakpointValue<StyleProperties>>?
    val transitionModifiers: List<StyleProperties>
    val alignments: List<BreakpointValue<Alignment>>
}

/**
 * A value given per breakpoint.
 */
data class BreakpointValue<T>(val default: T)

/**
 * A container's style: padding in dp and background colours (ARGB) for light and dark theme.
 */
data class StyleProperties(
    val padding: Int = 0,
    val backgroundColor: Long? = null,
    val darkBackgroundColor: Long? = null
)

data class Transition(
    val inAnimation: ComponentAnimation,
    val outAnimation: ComponentAnimation,
    val duration: Int
)

enum class ComponentAnimation { None, FadeInOutWithTween }

/**
 * The number of items viewable at a breakpoint; a breakpoint past the list uses its last entry,
 * and an empty list means one.
 */
fun breakpointOffer(breakpointIndex: Int, viewableItems: List<Int>): Int =
    if (viewableItems.isEmpty()) {
        // Without this branch, coerceIn(0, -1) would throw for an empty list.
        1
    } else {
        // coerceIn clamps both ends: with viewableItems [1, 2, 3], index 5 becomes 2 and gives 3,
        // and index -1 becomes 0 and gives 1.
        viewableItems[breakpointIndex.coerceIn(0, viewableItems.size - 1)]
    }
