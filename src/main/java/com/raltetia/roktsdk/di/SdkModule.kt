/*
 * Supplies the Dagger bindings for one execution: the view model factory, the execute state bag
 * and a value taken from that bag. The bag is looked up with the execute identifier bound in the
 * component factory. The event callback is read from that bag, so both bindings depend on that
 * identifier.
 */
package com.raltetia.roktsdk.di

import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.ExecuteStateBag
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.ui.RoktViewModel

import dagger.Binds
import dagger.Module
import dagger.Provides

import com.raltetia.core.features.FeatureOne

import javax.inject.Named

import le.ViewModelFactoryProvider

@Module
internal abstract class SdkModule {

    /**
     * Serves RoktViewModel.Factory wherever a ViewModelFactoryProvider<*> is requested.
     */
    @Binds
    abstract fun bindsRoktViewModelFactory(roktViewModel: RoktViewModel.Factory): ViewModelFactoryProvider<*>

    companion object {
        @Provides
        fun provideExecuteStateBag(
            applicationStateRepository: ApplicationStateRepository,
            @Named("executeId") executeId: String,
        ): ExecuteStateBag {
            // If the repository holds no bag for executeId, requireNotNull throws
            // IllegalArgumentException, so resolving this binding fails.
            return requireNotNull(applicationStateRepository.getExecuteStateBag(executeId))
        }

        @Provides
        fun provideFeatures(): Map<Class<*>, Any> = mapOf(FeatureOne::class.java to FeatureOne())

        // Returns the callback stored on the execute state bag resolved above.
        @Provides
        fun provideRoktEventCallback(placementStateBag: ExecuteStateBag): Rokt.RoktEventCallback =
            placementStateBag.roktEventCallback
    }
}
