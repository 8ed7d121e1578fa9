/*
 * Builds the Float animation spec for a Compose transition: each call returns a tween of
 * durationMillis with default easing and no delay. Because it implements the three-argument
 * function type, an instance can stand in for a transitionSpec lambda.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * @param durationMillis Duration of animations in milliseconds
 */
internal class TextStyleFloatSpecA(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Float> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Float> {
        // Paired with endReplaceableGroup below; skipping that call would leave the composer's
        // groups unbalanced.
        composer.startReplaceableGroup(-1879717900)
        if (isTraceInProgress()) {
            traceEventStart(
                -1879717900,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1300)"
            )
        }
        // segment is never read, so every state change gets the same tween.
        val spec = tween<Float>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
