/*
 * Registered on the Application, it writes the most recently resumed activity into
 * ApplicationStateRepository and clears it when that activity is destroyed; all other lifecycle
 * callbacks do nothing. Only a WeakReference is stored, so the repository never keeps an activity
 * alive.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

import javax.inject.Inject

/**
 * Keeps the state repository's current activity up to date: the activity last resumed, let go
 * when it is destroyed.
 */
class ActivityLifeCycleObserver @Inject constructor(
    private val applicationStateRepository: ApplicationStateRepository
) : Application.ActivityLifecycleCallbacks {

    /**
     * Pass the same Application to stopObserving, or the callbacks stay registered.
     */
    fun startObserving(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun stopObserving(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        applicationStateRepository.setCurrentActivity(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check keeps a newer activity: if A resumed and then B, destroying A leaves
        // B as the current activity.
        if (applicationStateRepository.currentActivity.get() === activity) {
            applicationStateRepository.setCurrentActivity(WeakReference(null))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
