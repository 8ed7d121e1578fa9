/*
 * Holds the placement's Coil ImageLoader in a static composition local that throws if read without
 * a provider.
 */
package ue

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import coil.ImageLoader

object ImageLocals {

    private val LocalImageLoader = staticCompositionLocalOf<ImageLoader> {
        error("No image loader found!")
    }

    /** The image loader a placement's images are loaded with. */
    fun imageLoader(): ProvidableCompositionLocal<ImageLoader> = LocalImageLoader
}
