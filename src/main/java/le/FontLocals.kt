/*
 * Holds the font family store in a static composition local; reading it where none was provided
 * throws the "No font family store found!" error.
 */
package le

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object FontLocals {

    private val LocalFontFamilyStore = staticCompositionLocalOf<ge.FontFamilyStore> {
        error("No font family store found!")
    }

    /** The font families a placement's texts are drawn with. */
    fun fontFamilyStore(): ProvidableCompositionLocal<ge.FontFamilyStore> = LocalFontFamilyStore
}
