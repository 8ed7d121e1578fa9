/*
 * Maps an animation vector to j_2 by its exact Float value: 0f gives b(), 1f gives c(), and any
 * other value, such as 0.5f, gives a().
 */
package com.raltetia.roktux.component

import A0.j_2
import androidx.compose.animation.core.AnimationVector1D

internal object ScaleTextStateMapper : (AnimationVector1D) -> j_2 {
    override operator fun invoke(it: AnimationVector1D): j_2 = mapToTextState(it)

    private fun mapToTextState(it: AnimationVector1D): j_2 = when (it.value) {
        0f -> j_2.Companion.b()
        1f -> j_2.Companion.c()
        else -> j_2.Companion.a()
    }
}
