/*
 * Supplies the Int animation spec for a transition: a tween of durationMillis, so integer values
 * are interpolated over that time rather than switching at once. A group start and end wrap the
 * call for the composer, and trace events are emitted only while a trace is running.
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
internal class TextStyleIntSpec(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Int> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Int> {
        composer.startReplaceableGroup(1615062776)
        if (isTraceInProgress()) {
            traceEventStart(
                1615062776,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1293)"
            )
        }
        // The tween is created fresh on each call and depends on neither segment nor changed.
        val spec = tween<Int>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
