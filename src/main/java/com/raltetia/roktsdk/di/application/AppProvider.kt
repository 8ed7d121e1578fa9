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
    val roktSdkConfig: se.d_2
    val fontFamilyStore: ge.b_2
    val roktLayoutRepository: xe.h_2
    val eventRepository: xe.e_2
    val timeOnSiteRepository: xe.i_2
    val diagnosticRepository: xe.d_2
    val timingsRepository: xe.k_2
    val deviceConfigurationProvider: DeviceConfigurationProvider
    val lifecycleObserver: ge.e_2
}
