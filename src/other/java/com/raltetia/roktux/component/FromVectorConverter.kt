package com.raltetia.roktux.component

import model.SizeValue
import androidx.compose.animation.core.AnimationVector1D

// Decodes the float written by ToVectorConverter; values above 1 are fixed sizes, the rest fractions.
internal object FromVectorConverter : (AnimationVector1D) -> SizeValue? {
    override fun invoke(vector: AnimationVector1D): SizeValue? {
        return when (vector.value) {
            0F -> null
            -1F -> SizeValue.Auto
            -2F -> SizeValue.Wrap
            else -> {
                // Exactly 1 decodes as Fraction(1.0), so Fixed(1F) comes back as Fraction(1F), and
                // Fixed(0.5F) as Fraction(0.5F).
                if (vector.value > 1) SizeValue.Fixed(vector.value) else SizeValue.Fraction(vector.value)
            }
        }
    }
}
