/*
 * Dagger builds one graph per created component from ApplicationModule and DataModule, plus the
 * listener map passed to the factory. Each @Singleton provider gives one instance per component,
 * shared by everything it injects.
 */
package com.raltetia.roktsdk.di.application

import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.RoktInternalImplementation

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

/**
 * The application graph of one init: state, repositories, config, dispatchers and scope.
 */
@Singleton
@Component(modules = [ApplicationModule::class, DataModule::class])
internal interface ApplicationComponent : AppProvider {

    fun inject(target: RoktInternalImplementation)

    @Component.Factory
    interface Factory {
        // @BindsInstance binds the very map passed in, so listeners the caller puts in it later
        // are seen by everything injected with it.
        fun create(
            applicationModule: ApplicationModule,
            dataModule: DataModule,
            @BindsInstance eventListeners: @JvmSuppressWildcards MutableMap<String, RoktEventListener>
        ): ApplicationComponent
    }
}
