/*
 * Maps an animation vector back to i_2 by its exact Float value, so a fraction such as 2.5f falls
 * to the else branch and yields f().
 */
package com.raltetia.roktux.component

import A0.i_2
import androidx.compose.animation.core.AnimationVector1D

internal object ScaleFontWeightMapper : (AnimationVector1D) -> i_2 {
    override operator fun invoke(it: AnimationVector1D): i_2 =
        i_2(mapToFontWeight(it))

    private fun mapToFontWeight(it: AnimationVector1D): Int = when (it.value) {
        1f -> i_2.Companion.f()
        2f -> i_2.Companion.a()
        3f -> i_2.Companion.b()
        else -> i_2.Companion.f()
    }
}
