/*
 * Maps an i_2 to a one-dimensional animation vector by matching the integer from n() against
 * companion values in branch order.
 */
package com.raltetia.roktux.component

import A0.i_2
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D

internal object FontWeightScaleMapper : (i_2) -> AnimationVector1D {
    override operator fun invoke(input: i_2): AnimationVector1D =
        mapToScale(input.n())

    private fun mapToScale(fontWeight: Int): AnimationVector1D = when (fontWeight) {
        i_2.Companion.d(), i_2.Companion.f() -> AnimationVector1D(1f)
        i_2.Companion.e(), i_2.Companion.b() -> AnimationVector1D(3f)
        // Integers that match no branch fall back to 1f, the same value the first branch gives.
        i_2.Companion.a() -> AnimationVector(2f)
        else -> AnimationVector(1f)
    }
}
