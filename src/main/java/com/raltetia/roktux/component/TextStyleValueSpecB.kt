/*
 * Gives a transition an Any-typed tween spec lasting durationMillis, whatever the segment. It
 * differs from the other Any spec only in its group key and trace label.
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
internal class TextStyleValueSpecB(val durationMillis: Int) :
    (Transition.Segment<Any>, Composer, Int) -> FiniteAnimationSpec<Any> {
    override operator fun invoke(
        segment: Transition.Segment<Any>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Any> {
        // The same key opens this group on each call, which lets the composer match it across
        // recompositions; endReplaceableGroup must close it before the return.
        composer.startReplaceableGroup(878330602)
        if (isTraceInProgress()) {
            traceEventStart(
                878330602,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1375)"
            )
        }
        // Example: durationMillis = 150 yields a 150 ms tween.
        val spec = tween<Any>(durationMillis = durationMillis)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
