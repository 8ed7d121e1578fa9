package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Transition spec that tweens over `value` milliseconds.
internal fun ColorTweenSpec(value: Int): @Composable Transition.Segment<*>.() -> FiniteAnimationSpec<Color> = {
    tween(value)
}
