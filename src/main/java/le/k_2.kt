package le

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.raltetia.roktsdk.di.application.AppProvider

object k_2 {

    private val LocalLayoutAppProvider = compositionLocalOf<AppProvider> {
        error("No app provider found!")
    }

    private val LocalPluginId = compositionLocalOf { "" }

    /** The app graph, for the layout's readers in a placement. */
    fun a(): ProvidableCompositionLocal<AppProvider> = LocalLayoutAppProvider

    /** The id of the plugin a placement shows. */
    fun b(): ProvidableCompositionLocal<String> = LocalPluginId
}
