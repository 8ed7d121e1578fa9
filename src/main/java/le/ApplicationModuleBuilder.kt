package le

import android.app.Application

import com.raltetia.roktsdk.di.application.ApplicationModule

/**
 * Builds the application module of an init.
 */
object ApplicationModuleBuilder {
    fun factory(): Factory = Factory

    object Factory {
        fun create(application: Application, fontFilePathMap: Map<String, String>): ApplicationModule =
            ApplicationModule(application, fontFilePathMap)
    }
}
