/*
 * Holds the app graph for the data layer in its own composition local, separate from LayoutLocals'
 * one, which throws when read without a provider.
 */
package xe

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.raltetia.roktsdk.di.application.AppProvider

object DataLocals {

    private val LocalDataAppProvider = compositionLocalOf<AppProvider> {
        error("No app provider found!")
    }

    /** The app graph, for the data layer's readers in a placement. */
    fun appProvider(): ProvidableCompositionLocal<AppProvider> = LocalDataAppProvider
}
