package com.raltetia.roktsdk.di.application

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient

/**
 * The data layer of one init: the app's config and SDK state, and the HTTP client that talks to
 * the backend at baseUrl with the partner's headers and the environment header.
 */
@Module
class DataModule(
    applicationModule: ApplicationModule,
    private val config: se.PartnerConfig,
    private val baseUrl: String,
    private val header: String
) {
    @Provides
    fun provideConfig(): se.PartnerConfig = config

    @Provides
    @Singleton
    fun provideSdkConfig(): se.SdkConfig = se.SdkConfig(config)

    @Provides
    @Named("baseUrl")
    fun provideBaseUrl(): String = baseUrl

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("X-Tag-Id", config.roktTagId)
                        .header("X-Package-Name", config.packageName)
                        .header("X-App-Version", config.appVersion)
                        .header("X-Sdk-Framework-Type", config.frameworkType)
                        .header("X-Environment", header)
                        .build()
                )
            }
            .build()
}
