package ze

import com.raltetia.roktsdk.di.application.ApplicationModule
import com.raltetia.roktsdk.di.application.DataModule

/**
 * Builds the data module of an init from the app's config, the base URL and the environment
 * header.
 */
object a_2 {
    fun a(): Factory = Factory

    object Factory {
        fun a(appModule: ApplicationModule, config: se.c_2, baseUrl: String, header: String): DataModule =
            DataModule(appModule, config, baseUrl, header)
    }
}
