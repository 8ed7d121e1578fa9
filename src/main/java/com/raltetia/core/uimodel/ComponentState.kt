/*
 * A plain value holder; as a data class it compares by its constructor fields, and changes are
 * made by copying.
 */
package com.raltetia.core.uimodel

/**
 * The state a distribution draws: the current offer, the number of offers, the layout's
 * breakpoints, the current offer's response options, the items viewable per breakpoint, the theme
 * and any custom state the layout set.
 */
data class ComponentState(
    val currentPage: Int,
    val offerCount: Int,
    val breakpoint: Map<ve.Breakpoint, Int>,
    val responseOptionData: List<ve.ResponseOption>,
    val viewableItems: List<Int>,
    val isDarkTheme: Boolean,
    val customState: Map<String, Int>
) {
    /**
     * currentOffer and isDarkModeEnabled are read-only aliases of currentPage and isDarkTheme; as
     * body properties they are left out of equals and copy.
     */
    val currentOffer: Int get() = currentPage

    val isDarkModeEnabled: Boolean get() = isDarkTheme
}
