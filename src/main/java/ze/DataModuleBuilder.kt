package ze

import com.raltetia.roktsdk.di.application.ApplicationModule
import com.raltetia.roktsdk.di.application.DataModule

/**
 * Builds the data module of an init from the app's config, the base URL and the environment
 * header.
 */
object DataModuleBuilder {
    fun factory(): Factory = Factory

    object Factory {
        fun create(appModule: ApplicationModule, config: se.PartnerConfig, baseUrl: String, header: String): DataModule =
            DataModule(appModule, config, baseUrl, header)
    }
}
