/*
 * Builds a Retrofit-backed RoktAPI from a given client and base URL. The call adapter factory
 * comes from CallAdapterFactoryProvider and the converter factory from ConverterFactoryProvider.
 */
package com.raltetia.roktsdk.internal.dagger.singleton

import com.raltetia.roktsdk.internal.api.RoktAPI

import gm.CallAdapterFactoryProvider
import hm.ConverterFactoryProvider

import okhttp3.OkHttpClient

import retrofit2.Retrofit

object NetworkModuleBuilder {
    fun createRoktApi(
        okHttpClient: OkHttpClient,
        baseUrl: String,
    ): RoktAPI {
        // baseUrl throws IllegalArgumentException if the URL is malformed or its path does not end
        // in "/". create returns a proxy whose methods send calls through the given client.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(
                CallAdapterFactoryProvider.create(),
            )
            .addConverterFactory(ConverterFactoryProvider.create())
            .build()
            .create(RoktAPI::class.java)
    }
}
