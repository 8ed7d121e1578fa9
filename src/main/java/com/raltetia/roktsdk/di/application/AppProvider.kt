/*
 * The read-only surface of the init-wide graph that each placement's graph builds on.
 * ApplicationComponent extends it, so Dagger supplies every value here from that component's
 * modules and injected classes.
 */
package com.raltetia.roktsdk.di.application

import android.content.Context

import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider

/**
 * What the application graph gives to each placement's graph.
 */
interface AppProvider {
    val context: Context
    val applicationStateRepository: ApplicationStateRepository
    val roktSdkConfig: se.SdkConfig
    val fontFamilyStore: ge.FontFamilyStore
    val roktLayoutRepository: xe.LayoutRepository
    val eventRepository: xe.EventRepository
    val timeOnSiteRepository: xe.TimeOnSiteRepository
    val diagnosticRepository: xe.DiagnosticRepository
    val timingsRepository: xe.TimingsRepository
    val deviceConfigurationProvider: DeviceConfigurationProvider
    val lifecycleObserver: ge.ActivityResumeObserver
}
