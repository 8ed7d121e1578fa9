/*
 * A public facade over one RoktInternalImplementation, created with the object, so every caller
 * shares one SDK state. Each method forwards its arguments and fills in the parameters that the
 * public signatures leave out. The nested interfaces, enums and Environment classes are the types
 * partners pass in or get back.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application
import android.graphics.Typeface

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.Flow

/**
 * The SDK's public entry point. Each call hands on to the one RoktInternalImplementation.
 */
object Rokt {

    /**
     * Created when Rokt is first accessed and never replaced, so every call below reaches the same
     * instance.
     */
    internal val roktImplementation: RoktInternalImplementation = RoktInternalImplementation()

    /**
     * The two init overloads differ only in taking an Activity or an Application; the font sets
     * and the callback are optional.
     */
    fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null
    ) = roktImplementation.init(roktTagId, appVersion, activity, fontPostScriptNames, fontFilePathMap, callback)

    fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null
    ) = roktImplementation.init(roktTagId, appVersion, application, fontPostScriptNames, fontFilePathMap, callback)

    /**
     * Unlike execute2Step, execute accepts no RoktEventCallback; the implementation receives null
     * in the two positions this signature does not expose.
     */
    fun execute(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktCallback? = null,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) = roktImplementation.execute(viewName, attributes, callback, placeholders, null, fontTypefaces, null, config)

    /**
     * callback and roktEventCallback have no defaults, so a two-step execute always brings both.
     */
    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktCallback,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        roktEventCallback: RoktEventCallback,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) = roktImplementation.execute2Step(viewName, attributes, callback, placeholders, roktEventCallback, fontTypefaces, config)

    /**
     * The events of one view, to each collector under its own key; an empty view name gives the
     * SDK's init events.
     */
    fun events(viewName: String): Flow<RoktEvent> = eventsFlow(viewName, isGlobal = viewName.isEmpty())

    fun close() = roktImplementation.close()

    fun setEnvironment(environment: Environment) = roktImplementation.setEnvironment(environment)

    fun setFrameworkType(frameworkType: SdkFrameworkType) = roktImplementation.setFrameworkType(frameworkType)

    /**
     * Custom carries its own base URL, which ExampleActivity takes from its intent; the other
     * environments are singletons without data.
     */
    sealed class Environment {
        class Custom(val url: String) : Environment()

        object Stage : Environment()

        object Prod : Environment()

        object ProdDemo : Environment()

        object Test : Environment()

        object TestDcui : Environment()
    }

    enum class SdkFrameworkType { Android, Cordova, Flutter, ReactNative }

    /**
     * Partners supply these callbacks; ExecuteStateBag holds a RoktCallback only through a
     * WeakReference, so the caller must keep it reachable.
     */
    interface RoktCallback {
        fun onLoad()

        fun onUnload(reason: UnloadReasons)

        fun onShouldShowLoadingIndicator()

        fun onShouldHideLoadingIndicator()
    }

    interface RoktEventCallback {
        fun onEvent(eventType: RoktEventType, roktEventHandler: RoktEventHandler)
    }

    interface RoktInitCallback {
        fun onInitComplete(success: Boolean)
    }

    /**
     * A fun interface, so a lambda that takes the attribute map can stand in for it.
     */
    fun interface RoktEventHandler {
        fun setFulfillmentAttributes(attributes: Map<String, String>)
    }

    enum class RoktEventType { FirstPositiveEngagement }

    enum class UnloadReasons {
        NO_OFFERS,
        FINISHED,
        TIMEOUT,
        NETWORK_ERROR,
        NO_WIDGET,
        INIT_FAILED,
        UNKNOWN_PLACEHOLDER,
        UNKNOWN
    }
}
