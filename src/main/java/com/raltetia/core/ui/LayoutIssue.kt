/*
 * A plain set of values with no behaviour; UiEvent.LayoutIssueDetected carries one.
 */
package com.raltetia.core.ui

/**
 * How a shown layout was found to be displayed wrongly.
 */
enum class LayoutIssue {
    LAYOUT_CUTOFF,
    LAYOUT_HIDDEN,
    LAYOUT_MISSIZED,
}
