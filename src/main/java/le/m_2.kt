package le

import android.app.Application

import com.raltetia.roktsdk.di.application.ApplicationModule

/**
 * Builds the application module of an init.
 */
object m_2 {
    fun a(): Factory = Factory

    object Factory {
        fun a(application: Application, fontFilePathMap: Map<String, String>): ApplicationModule =
            ApplicationModule(application, fontFilePathMap)
    }
}
