/*
 * Provides RoktAPI by passing the OkHttpClient and the base URL bound under "baseUrl" to
 * NetworkModuleBuilder. The binding is unscoped, so each injection builds a new Retrofit instance.
 */
package com.raltetia.roktsdk.internal.dagger.singleton

import com.raltetia.roktsdk.internal.api.RoktAPI

import dagger.Module
import dagger.Provides

import javax.inject.Named

import okhttp3.OkHttpClient

@Module
class NetworkModule {
    @Provides
    fun provideRoktApi(
        okHttpClient: OkHttpClient,
        @Named("baseUrl") baseUrl: String,
    ): RoktAPI {
        return NetworkModuleBuilder.createRoktApi(
            okHttpClient = okHttpClient,
            baseUrl = baseUrl,
        )
    }
}
