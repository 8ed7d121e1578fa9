// Stand-in for the maker's older view-based placement engine (outside code, not available here).
// It has the members the SDK calls, and does nothing.
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application

import java.lang.ref.WeakReference

object RoktLegacy {

    fun init(roktTagId: String, appVersion: String, activity: Activity) = Unit

    fun init(roktTagId: String, appVersion: String, application: Application) = Unit

    fun setEnvironment(env: Environment) = Unit

    fun setFrameworkType(type: SdkFrameworkType) = Unit

    fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacyCallback,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        onEvent: he.LegacyResult<qe.LegacyExperience>
    ) = Unit

    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacyCallback,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        onEvent: he.LegacyResult<qe.LegacyExperience>
    ) = Unit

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
