package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

// Transition spec that tweens over `value` milliseconds.
internal fun <T> ValueTweenSpec4(value: Int): @Composable Transition.Segment<*>.() -> FiniteAnimationSpec<T> = {
    tween(value)
}
