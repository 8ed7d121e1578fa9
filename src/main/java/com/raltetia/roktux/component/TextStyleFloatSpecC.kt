/*
 * Produces a Float tween spec of durationMillis for a transition. It uses the same group-and-trace
 * bracket as the other spec classes but its own fixed group key, so each spec opens a distinct
 * group in the composition.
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
internal class TextStyleFloatSpecC(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Float> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Float> {
        composer.startReplaceableGroup(-1376659073)
        if (isTraceInProgress()) {
            traceEventStart(
                -1376659073,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1307)"
            )
        }
        // A new tween is built on each invocation. Since segment is ignored, the initial and
        // target states do not change the timing.
        val spec = tween<Float>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
