/*
 * Provides app-wide Dagger bindings built from a base URL and a RoktAppConfig passed in at
 * construction. The singleton OkHttpClient first runs a header interceptor that reads
 * identification values from that config on each request, then runs any interceptors DebugUtils
 * returns. The same config also backs the Context and RoktAppConfig bindings. A Gson instance is
 * shared through the companion object.
 */
package com.raltetia.roktsdk.internal.dagger.singleton

import android.content.Context
import android.os.Build

import com.google.gson.Gson
import com.raltetia.roktsdk.internal.util.DebugUtils
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.Utils

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Module
class AppModule
    (
    private val baseUrl: String,
    private val appConfig: RoktAppConfig,
) {

    @Provides
    @Named("baseUrl")
    fun provideBaseUrl(): String = baseUrl

    @Provides
    @Singleton
    fun provideNetworkClient(
        debugUtils: DebugUtils,
        logger: Logger,
    ): OkHttpClient {
        // Connect, read and write timeouts are each 30 seconds, and cache(null) leaves the client
        // with no HTTP response cache. OkHttp runs application interceptors in the order they are
        // added, so the header interceptor goes first.
        val baseClient = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .cache(null)
            .addInterceptor(getRequestHeaderInterceptor(logger))

        // Debug interceptors are appended afterwards, so they see requests that already carry the
        // added headers.
        debugUtils.getNetworkInterceptors().forEach {
            baseClient.addInterceptor(it)
        }

        return baseClient.build()
    }

    @Provides
    @Named("requestTimeoutMillis")
    fun provideRequestTimeoutMillis(): Long = 9000L

    @Provides
    fun provideRoktAppConfig(): RoktAppConfig = appConfig

    // The Context is the Application itself, so it is not tied to any Activity.
    @Provides
    fun context(): Context = appConfig.application

    @Provides
    @Named("isDebug")
    fun provideDebugBuildStatus(): Boolean = false

    // Adds the SDK, OS, device and app identification headers to every request.
    private fun getRequestHeaderInterceptor(logger: Logger): Interceptor {
        return Interceptor { chain ->
            logger.log("NETWORK", "LAUNCHING REQUEST")

            var request = chain.request()

            // OkHttp requests are immutable, so a copy is built with the headers added. The device
            // model falls back to "N/A" when Utils.getDeviceName returns null. The model and the
            // app version pass through stripNonAscii, since OkHttp's addHeader throws on non-ASCII
            // values. The locale header uses the first entry of the configuration's locale list.
            request = request.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("rokt-sdk-version", "4.6.1")
                .addHeader("rokt-os-type", "Android")
                .addHeader("rokt-os-version", android.os.Build.VERSION.RELEASE)
                .addHeader(
                    "rokt-device-model",
                    Utils.getDeviceName()?.let { Utils.stripNonAscii(it) } ?: "N/A"
                )
                .addHeader("rokt-package-name", appConfig.clientPackageName)
                .addHeader(
                    "rokt-package-version",
                    Utils.stripNonAscii(appConfig.appVersion)
                )
                .addHeader("rokt-tag-id", appConfig.roktTagId)
                .addHeader(
                    "rokt-sdk-framework-type",
                    getFrameworkType(appConfig.frameworkType)
                )
                .addHeader(
                    "rokt-ui-locale",
                    appConfig
                        .application
                        .resources
                        .configuration
                        .locales[0]
                        .toString()
                )
                .build()
            // Sends the rebuilt request on and returns the response unchanged.
            val response = chain.proceed(request)
            response
        }
    }

    companion object {
        /**
         * Created once, when the companion object is first initialized.
         */
        val gson: Gson = Gson()
    }
}
