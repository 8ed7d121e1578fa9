/*
 * Declares two composition locals for a placement's layout: the app graph, which throws when read
 * without a provider, and the plugin id, which defaults to an empty string.
 */
package le

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.raltetia.roktsdk.di.application.AppProvider

object LayoutLocals {

    private val LocalLayoutAppProvider = compositionLocalOf<AppProvider> {
        error("No app provider found!")
    }

    private val LocalPluginId = compositionLocalOf { "" }

    /** The app graph, for the layout's readers in a placement. */
    fun appProvider(): ProvidableCompositionLocal<AppProvider> = LocalLayoutAppProvider

    /** The id of the plugin a placement shows. */
    fun pluginId(): ProvidableCompositionLocal<String> = LocalPluginId
}
