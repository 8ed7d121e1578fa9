/*
 * Returns a tween typed for Any values, so one spec can drive a transition whose value type is not
 * fixed here; it lasts durationMillis and uses default easing. The replaceable group and the
 * guarded trace calls bracket the work in the same order as in the other spec classes.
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
internal class TextStyleValueSpecA(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Any> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Any> {
        composer.startReplaceableGroup(2088791003)
        if (isTraceInProgress()) {
            traceEventStart(
                2088791003,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1361)"
            )
        }
        // Timing matches the Float and Int specs when they are given the same durationMillis.
        val spec = tween<Any>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
