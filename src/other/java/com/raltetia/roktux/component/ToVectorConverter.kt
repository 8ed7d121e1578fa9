package com.raltetia.roktux.component

import model.SizeValue
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D

// Encodes a size as one float: Auto is -1, Wrap is -2, no size is 0.
internal object ToVectorConverter : (SizeValue?) -> AnimationVector1D {
    override fun invoke(value: SizeValue?): AnimationVector1D {
        // Fixed and Fraction are written unchanged, so they must avoid 0, -1 and -2, which decode
        // as null, Auto and Wrap.
        return when (value) {
            is SizeValue.Fixed -> AnimationVector(value.value)
            is SizeValue.Fraction -> AnimationVector(value.value)
            SizeValue.Auto -> AnimationVector(-1F)
            SizeValue.Wrap -> AnimationVector(-2F)
            null -> AnimationVector(0F)
        }
    }
}
