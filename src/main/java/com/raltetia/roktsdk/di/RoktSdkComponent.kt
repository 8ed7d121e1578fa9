/*
 * Declares a Dagger component that builds SDK objects from the dependencies an AppProvider exposes
 * plus the bindings in SdkModule. The factory binds the partner data, the plugin and execute
 * identifiers and an optional lifecycle as instances. The component exposes the plugin identifier
 * and a view model factory on top of whatever SdkProvider declares.
 */
package com.raltetia.roktsdk.di

import androidx.lifecycle.Lifecycle

import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.di.application.AppProvider

import dagger.BindsInstance
import dagger.Component

import javax.inject.Named

import le.ViewModelFactory

@Component(
    dependencies = [AppProvider::class],
    modules = [SdkModule::class]
)
internal interface RoktSdkComponent: SdkProvider {

    @Component.Factory
    interface Factory {
        fun create(
            appProvider: AppProvider,
            @BindsInstance partnerDataInfo: PartnerDataInfo,
            @BindsInstance @Named("pluginId") pluginId: String,
            @BindsInstance @Named("executeId") executeId: String,
            @BindsInstance lifecycle: Lifecycle? = null,
        ): RoktSdkComponent
    }

    /**
     * Reads back the plugin identifier bound with the same qualifier in the factory.
     */
    @get:Named("pluginId")
    val pluginId: String

    val viewModelFactory: ViewModelFactory
}
