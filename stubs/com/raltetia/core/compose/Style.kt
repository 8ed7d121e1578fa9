// Stand-in for the style functions of the maker's layout renderer (outside code, not available
// here). A container's style is only its padding and its light or dark background colour.
package com.raltetia.core.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.core.uimodel.StyleProperties

/** The style a distribution draws with now: its own properties. */
@Composable
fun rememberStyleState(
    properties: StyleProperties,
    conditionalStyles: List<StyleProperties>,
    windowSize: Long,
    componentState: ComponentState,
    breakpointIndex: Int,
): State<StyleProperties> = rememberUpdatedState(properties)

/** The container's style for the breakpoint, where the layout gives one, else [styleState]. */
fun containerModifier(
    styleState: StyleProperties,
    containerProperties: StyleProperties?,
    properties: StyleProperties,
    isDarkTheme: Boolean,
    transitionModifiers: List<StyleProperties>,
): StyleProperties = containerProperties ?: styleState

/** The background for the theme (the light one when no dark one is set), then the padding. */
fun stateModifier(style: StyleProperties, isDarkTheme: Boolean): Modifier {
    val color = if (isDarkTheme) style.darkBackgroundColor ?: style.backgroundColor else style.backgroundColor
    return (color?.let { Modifier.background(Color(it)) } ?: Modifier).padding(style.padding.dp)
}
