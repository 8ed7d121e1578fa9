/*
 * Creates a tween spec for Any-typed transition values. The duration is set once at construction
 * through durationMillis and reused for every invocation.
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
internal class TextStyleValueSpecC(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Any> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Any> {
        // Opening and closing this group around the spec creation keeps composer calls balanced.
        // Trace events nest inside the group and are emitted only while a trace is running.
        composer.startReplaceableGroup(-1089681124)
        if (isTraceInProgress()) {
            traceEventStart(
                -1089681124,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1347)"
            )
        }
        // segment is ignored, so forward and reverse changes use the same duration.
        val spec = tween<Any>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
