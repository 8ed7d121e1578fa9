/*
 * Maps a j_2 to a one-dimensional animation vector by equality with companion values: b() becomes
 * 0f and c() becomes 1f.
 */
package com.raltetia.roktux.component

import A0.j_2
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D

internal object TextStateScaleMapper : (j_2) -> AnimationVector1D {
    override operator fun invoke(it: j_2): AnimationVector1D = mapToScale(it)

    /**
     * Any other value maps to -1f, which the reverse mapping sends to a().
     */
    private fun mapToScale(it: j_2): AnimationVector1D = when (it) {
        j_2.Companion.b() -> AnimationVector1D(0f)
        j_2.Companion.c() -> AnimationVector(1f)
        else -> AnimationVector(-1f)
    }
}
