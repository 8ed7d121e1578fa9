package com.raltetia.roktsdk.di.application

import android.app.Application
import android.content.Context
import android.util.Log

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app the SDK runs in, and the main dispatcher and scope the SDK's work starts on. A failed
 * job is logged and leaves the scope running.
 */
@Module
class ApplicationModule(
    val application: Application,
    fontFilePathMap: Map<String, String>
) {
    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideContext(): Context = application

    @Provides
    fun provideDispatcher(): CoroutineDispatcher = Dispatchers.Main

    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Main +
                CoroutineExceptionHandler { _, e -> Log.e("RoktSdk", "SDK job failed", e) }
        )

    @Provides
    fun provideFontFamilyStore(store: we.AppFontFamilyStore): ge.FontFamilyStore = store
}
