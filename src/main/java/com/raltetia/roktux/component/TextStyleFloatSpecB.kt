/*
 * Returns a Float tween of durationMillis for any transition segment. The work is wrapped in a
 * replaceable group so the composer can track the call, and instances are passed where a
 * transition expects its spec function.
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
internal class TextStyleFloatSpecB(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Float> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Float> {
        composer.startReplaceableGroup(6542639)
        // Trace start and end share the same guard. changed is used only as trace data and is not
        // used to skip work.
        if (isTraceInProgress()) {
            traceEventStart(
                6542639,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1314)"
            )
        }
        // For durationMillis = 500 the result animates over 500 ms and starts with no delay.
        val spec = tween<Float>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
