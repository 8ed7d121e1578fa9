package le

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object b_2 {

    private val LocalFontFamilyStore = staticCompositionLocalOf<we.e_2> {
        error("No font family store found!")
    }

    /** The font families a placement's texts are drawn with. */
    fun a(): ProvidableCompositionLocal<we.e_2> = LocalFontFamilyStore
}
