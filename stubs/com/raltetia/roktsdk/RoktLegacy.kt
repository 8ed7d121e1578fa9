// Stand-in for the maker's older view-based placement engine (outside code, not available here).
// It keeps the settings it is given and answers an execute through its callback; it draws nothing.
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application

import java.lang.ref.WeakReference

object RoktLegacy {

    var environment: Environment = Environment.Prod
        private set
    var frameworkType: SdkFrameworkType = SdkFrameworkType.Android
        private set
    var roktTagId: String? = null
        private set

    fun init(roktTagId: String, appVersion: String, activity: Activity) {
        this.roktTagId = roktTagId
    }

    fun init(roktTagId: String, appVersion: String, application: Application) {
        this.roktTagId = roktTagId
    }

    fun setEnvironment(env: Environment) {
        environment = env
    }

    fun setFrameworkType(type: SdkFrameworkType) {
        frameworkType = type
    }

    fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacyCallback,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        onEvent: he.a_2<qe.c2_2>
    ) {
        when (onEvent) {
            is he.a_2.a_3 -> {
                callback.onPlacementFailure(null)
                callback.onUnload(UnloadReasons.UNKNOWN)
            }
            is he.a_2.b_3 -> {
                val placementId = onEvent.data.response.logData?.placementId.orEmpty()
                if (widgets.isNullOrEmpty()) {
                    callback.onPlacementFailure(placementId)
                    callback.onUnload(UnloadReasons.NO_WIDGET)
                } else {
                    callback.onLoad()
                    callback.onPlacementReady(placementId)
                }
            }
        }
    }

    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacyCallback,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        onEvent: he.a_2<qe.c2_2>
    ) = execute(viewName, attributes, callback, widgets, onEvent)

    interface RoktLegacyCallback {
        fun onLoad()
        fun onUnload(reason: UnloadReasons)
        fun onShouldShowLoadingIndicator()
        fun onShouldHideLoadingIndicator()
        fun onOfferEngagement(placementId: String)
        fun onFirstPositiveEngagement(placementId: String, roktEventHandler: RoktLegacyEventHandler)
        fun onPositiveEngagement(placementId: String)
        fun onPlacementClosed(placementId: String)
        fun onPlacementCompleted(placementId: String)
        fun onPlacementFailure(placementId: String?)
        fun onPlacementInteractive(placementId: String)
        fun onPlacementReady(placementId: String)
    }

    interface RoktLegacyEventHandler {
        fun setFulfillmentAttributes(attributes: Map<String, String>)
    }

    enum class UnloadReasons { NO_OFFERS, FINISHED, TIMEOUT, NETWORK_ERROR, NO_WIDGET, INIT_FAILED, UNKNOWN }

    sealed class Environment {
        class Custom(val url: String) : Environment()
        object Prod : Environment()
        object Stage : Environment()
        object ProdDemo : Environment()
        object Test : Environment()
    }

    enum class SdkFrameworkType { Android, Cordova, Flutter, ReactNative }
}
