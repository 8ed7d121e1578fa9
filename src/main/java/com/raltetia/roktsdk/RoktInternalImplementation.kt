/*
 * Coordinates the SDK's internal lifecycle: init builds a Dagger component, injects this object's
 * collaborators and launches an init coroutine whose completion reports success to init listeners
 * and the init callback. execute waits on that coroutine when needed, loads a layout as a Flow,
 * records timings, and for each returned plugin opens an overlay or bottom-sheet activity or fills
 * a partner widget. Every failure path is reported through the partner callback, the event
 * listeners and a diagnostic. Event listeners live in a local map until the SDK is initialised and
 * in the application state repository afterwards, and events() exposes them as a Flow.
 * setEnvironment and setFrameworkType must run before init, because init reads both when it builds
 * its configuration.
 */
package com.raltetia.roktsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.net.Uri

import androidx.lifecycle.Lifecycle

import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.roktsdk.di.application.AppProvider
import com.raltetia.roktsdk.di.application.ApplicationModule
import com.raltetia.roktsdk.di.application.DaggerApplicationComponent
import com.raltetia.roktsdk.di.application.DataModule
import com.raltetia.roktsdk.ui.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.ui.overlay.OverlayActivity

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder

import java.lang.ref.WeakReference

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import oe.SignalType

import qe.PlacementResponse
import qe.LegacyExperience

import ve.BottomSheetModel
import ve.OverlayModel

import xe.DiagnosticRepository
import xe.EventRepository
import xe.LayoutRepository
import xe.TimingsRepository

/**
 * The injected fields below stay unset until initializeAppProvider calls inject(this), so any
 * member that reads them before an init call throws UninitializedPropertyAccessException;
 * isInitCalled exists to guard against that.
 */
@SuppressLint("StaticFieldLeak")
internal class RoktInternalImplementation {

    @Inject
    internal lateinit var applicationStateRepository: ApplicationStateRepository

    @Inject
    internal lateinit var activityLifeCycleObserver: ActivityLifeCycleObserver

    @Inject
    internal lateinit var deviceConfigurationProvider: DeviceConfigurationProvider

    @Inject
    internal lateinit var ioDispatcher: CoroutineDispatcher

    @Inject
    internal lateinit var mainDispatcher: CoroutineDispatcher

    @Inject
    internal lateinit var roktCoroutineApplicationScope: CoroutineScope

    @Inject
    internal lateinit var timingsRepository: TimingsRepository

    @Inject
    internal lateinit var initRequestHandler: InitRequestHandler

    @Inject
    internal lateinit var roktEventRepository: EventRepository

    @Inject
    internal lateinit var roktDiagnosticRepository: DiagnosticRepository

    /**
     * isInitCalled tests whether this field is initialised, so it also serves as the marker that
     * injection has happened.
     */
    @Inject
    internal lateinit var roktSdkConfig: se.SdkConfig

    @Inject
    internal lateinit var roktLayoutRepository: LayoutRepository

    /**
     * Built on first access and reads appProvider.context, so touching imageLoader before init
     * throws because appProvider is still unset.
     */
    internal val imageLoader: ImageLoader by lazy {
        ImageLoader(appProvider.context)
            .newBuilder()
            .components(
                ComponentRegistry.Builder().apply {
                    // Adds SVG decoding to the loader's component registry.
                    add(SvgDecoder.Factory())
                    // The DataUriFetcher factory is registered for Uri data, so Uri image sources
                    // are offered to it.
                    add(ue.DataUriFetcher.Factory(), Uri::class.java)
                }.build()
            )
            .build()
    }
    /**
     * Set by either init overload; execute joins it while it is still active.
     */
    private var initJob: Job? = null
    /**
     * Reassigned on every init call, so a repeated init replaces the whole component and every
     * injected field.
     */
    lateinit var appProvider: AppProvider
        private set

    /**
     * Read only while init builds its configuration, so changing it after init has no effect on
     * the base URL or the header already chosen.
     */
    internal var environment: Rokt.Environment? = null
        private set
    /**
     * Defaults to Android and, like environment, is read only during init.
     */
    private var frameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android

    /**
     * Holds listeners registered before the SDK is initialised. The same map instance is passed to
     * the component factory in initializeAppProvider, and init's completion handler reads it to
     * send InitComplete.
     */
    private val eventListeners: MutableMap<String, RoktEventListener> = mutableMapOf()

    /**
     * Runs for each layout response emitted by loadLayout and marks both the layout response and
     * the execute end at that moment. With a null response, all three page ids are passed as null.
     */
    private fun captureEventTimeStamps(eventData: PlacementResponse?) {
        timingsRepository.markLayoutResponse()
        timingsRepository.markExecuteEnd()
        timingsRepository.setPageIds(
            eventData?.sessionId(),
            eventData?.pageInstanceGuid(),
            eventData?.logData?.placementId
        )
    }

    /**
     * runCatching wraps any exception from send in a Result that is then discarded, so a failed
     * timing upload never reaches the execute flow or its catch operator.
     */
    private suspend fun sendTimings() {
        roktCoroutineApplicationScope.runCatching {
            timingsRepository.send()
        }
    }

    /**
     * Switches to the main dispatcher before handing off to the legacy two-step call, with the
     * partner callback wrapped by convertToLegacyCallback for this viewName.
     */
    private suspend fun legacyExecute2Step(
        viewName: String,
        attributes: Map<String, String>?,
        callback: Rokt.RoktCallback,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        eventCallback: Rokt.RoktEventCallback,
        onEvent: he.LegacyResult<LegacyExperience>
    ) {
        withContext(mainDispatcher) {
            RoktLegacy.execute2Step(
                viewName,
                attributes,
                convertToLegacyCallback(callback, viewName),
                widgets,
                onEvent
            )
        }
    }

    /**
     * Interface delegation with `by` gives the object the default callback's behaviour for
     * viewName. The four load, unload and loading-indicator hooks are then overridden to go to the
     * partner callback, while the engagement and placement hooks still reach viewName's event
     * listeners.
     */
    private fun convertToLegacyCallback(
        callback: Rokt.RoktCallback,
        viewName: String
    ): RoktLegacy.RoktLegacyCallback =
        object : RoktLegacy.RoktLegacyCallback by getDefaultLegacyCallback(viewName) {
            override fun onLoad() {
                callback.onLoad()
            }

            override fun onUnload(reason: RoktLegacy.UnloadReasons) {
                // Maps by enum name, so valueOf throws IllegalArgumentException if a legacy reason
                // has no constant of the same name in the public enum.
                callback.onUnload(Rokt.UnloadReasons.valueOf(reason.name))
            }

            override fun onShouldShowLoadingIndicator() {
                callback.onShouldShowLoadingIndicator()
            }

            override fun onShouldHideLoadingIndicator() {
                callback.onShouldHideLoadingIndicator()
            }
        }

    /**
     * Uses the partner callback converted for viewName when one is given, otherwise the default
     * callback. Either choice is recorded in legacyCallbacks before the legacy execute call.
     */
    private fun legacyExecute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: Rokt.RoktCallback?,
        widgets: Map<String, WeakReference<WidgetLegacy>>?,
        onEvent: he.LegacyResult<LegacyExperience>
    ) {
        RoktLegacy.execute(
            viewName,
            attributes,
            callback
                ?.let {
                    // Adding the callback to legacyCallbacks keeps a strong reference to it for as
                    // long as this object lives.
                    convertToLegacyCallback(it, viewName).also { legacyCallback ->
                        legacyCallbacks.add(legacyCallback)
                    }
                }
                ?: getDefaultLegacyCallback(viewName).also { legacyCallback ->
                    legacyCallbacks.add(legacyCallback)
                },
            widgets,
            onEvent
        )
    }

    /**
     * For each widget that is still reachable, calls addView as a full-screen placement and stores
     * its inner widget under the same key in a new WeakReference. Cleared references and null
     * inner widgets are skipped; for example, two entries with one already collected yield a
     * one-entry map.
     */
    private fun transformWidgets(
        widgets: Map<String, WeakReference<Widget>>?
    ): Map<String, WeakReference<WidgetLegacy>>? {
        val localWidgets = mutableMapOf<String, WeakReference<WidgetLegacy>>()
        widgets?.forEach {
            it.value
                .get()
                ?.apply {
                    addView(isFullScreenPlacement = true)
                }
                ?.widget?.let { widget ->
                    localWidgets[it.key] = WeakReference(widget)
                }
        }
        // An empty result becomes null, so "no surviving widgets" looks the same to the caller as
        // "no widgets passed".
        return localWidgets.ifEmpty { null }
    }

    /**
     * Receives every callback that legacyExecute hands to the legacy API.
     */
    private val legacyCallbacks: MutableList<RoktLegacy.RoktLegacyCallback> = mutableListOf()

    /**
     * Ignores load and unload and turns every other legacy hook into the matching event for each
     * listener the state repository holds for viewName. The lookup happens on each call, so
     * listeners added after execution still receive later events.
     */
    private fun getDefaultLegacyCallback(viewName: String): RoktLegacy.RoktLegacyCallback =
        object : RoktLegacy.RoktLegacyCallback {
            override fun onLoad() {}

            override fun onUnload(reason: RoktLegacy.UnloadReasons) {}

            override fun onShouldShowLoadingIndicator() {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.ShowLoadingIndicator)
                }
            }

            override fun onShouldHideLoadingIndicator() {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.HideLoadingIndicator)
                }
            }

            override fun onOfferEngagement(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.OfferEngagement(placementId))
                }
            }

            override fun onFirstPositiveEngagement(
                placementId: String,
                roktEventHandler: RoktLegacy.RoktLegacyEventHandler
            ) {
                applicationStateRepository
                    .getAllEventListener(viewName)
                    .forEach {
                        // The event carries a lambda, which lets a listener pass fulfilment
                        // attributes back through the legacy event handler.
                        it.onEvent(
                            RoktEvent.FirstPositiveEngagement(
                                placementId
                            ) { attributes: Map<String, String> ->
                                roktEventHandler.setFulfillmentAttributes(attributes)
                            }
                        )
                    }
            }

            override fun onPositiveEngagement(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PositiveEngagement(placementId))
                }
            }

            override fun onPlacementClosed(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PlacementClosed(placementId))
                }
            }

            override fun onPlacementCompleted(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PlacementCompleted(placementId))
                }
            }

            // placementId is nullable here and is passed through unchanged into PlacementFailure.
            override fun onPlacementFailure(placementId: String?) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PlacementFailure(placementId))
                }
            }

            override fun onPlacementInteractive(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PlacementInteractive(placementId))
                }
            }

            override fun onPlacementReady(placementId: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.PlacementReady(placementId))
                }
            }
        }

    /**
     * The flow is cold: no listener is registered until collection starts, and each collector
     * registers its own listener under the key. The channel is never closed, so the loop ends only
     * when the collector is cancelled.
     */
    internal fun events(viewName: String = "", isInitEvents: Boolean = false): Flow<RoktEvent> =
        flow {
            // UNLIMITED capacity means trySend from onEvent never fails for lack of space, so
            // listener calls neither block nor drop events.
            val channel = Channel<RoktEvent>(Channel.UNLIMITED)
            // Init events use a fixed key, which init's completion handler matches by prefix.
            val key = if (isInitEvents) "DEFAULT_ROKT_INIT_EVENT" else viewName
            registerRoktEventListener(
                object : RoktEventListener {
                    override fun onEvent(event: RoktEvent) {
                        channel.trySend(event)
                    }
                },
                key
            )
            // finally runs on cancellation, so a collector that stops always removes its listener.
            try {
                for (event in channel) {
                    emit(event)
                }
            } finally {
                unregisterRoktEventListener(key)
            }
        }

    /**
     * Entry point for showing placements. It checks readiness, and on success records an execute
     * state bag, loads the layout and passes the plugins to handlePlugins. Each outcome is
     * reported through the weakly held callback, the event listeners and, on failure, a
     * diagnostic.
     */
    internal fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: Rokt.RoktCallback? = null,
        widgets: Map<String, WeakReference<Widget>>? = null,
        onEvent: Rokt.RoktEventCallback? = null,
        fontMap: Map<String, WeakReference<Typeface>>? = null,
        timeStampedViewName: String? = null,
        config: RoktConfig? = null
    ) {
        // Only a weak reference to the callback is kept, so once the partner's callback is
        // collected every later onUnload call is skipped silently.
        val localCallback = callback?.let { WeakReference(it) }
        // Without an init call the injected repositories are still unset, so this case goes
        // straight to the failure path at the bottom, which uses only eventListeners.
        if (isInitCalled()) {
            // Clears the previous timing data before marking the start of this execute.
            timingsRepository.clear()
            timingsRepository.markExecuteStart()
            roktCoroutineApplicationScope.launch(mainDispatcher) {
                // Wait for a running initialisation before deciding whether the SDK is ready
                if (!isSdkInitialised()) {
                    // Example: execute called right after init sees isInitCalled as true, because
                    // appProvider is assigned synchronously, but the state is not yet INITIALZED.
                    // It therefore suspends until initJob finishes and then checks again.
                    initJob?.let {
                        if (it.isActive) {
                            it.join()
                        }
                    }
                }
                // Needs both an initialised state and a live current activity; the activity
                // overload of init stores one.
                if (isSdkInitialised() &&
                    applicationStateRepository.currentActivity.get() != null
                ) {
                    // The id is the current time in milliseconds as a string. isExecuteSuccess
                    // later looks up the state bag by this id.
                    val executeId = System.currentTimeMillis().toString()
                    applicationStateRepository.addExecuteStateBag(
                        executeId,
                        viewName,
                        attributes.orEmpty(),
                        localCallback,
                        widgets,
                        onEvent
                    )
                    // A null config or colorMode gives a null partnerAppConfigMode, so
                    // getColorMode receives null.
                    val partnerAppConfigMode = config?.colorMode?.let {
                        val mode = when (it) {
                            RoktConfig.ColorMode.LIGHT -> se.ColorMode.LIGHT
                            RoktConfig.ColorMode.DARK -> se.ColorMode.DARK
                            RoktConfig.ColorMode.SYSTEM -> se.ColorMode.SYSTEM
                        }
                        PartnerAppConfigMode(mode)
                    }

                    // onEach records timings for every emitted response before collect hands the
                    // response to handlePlugins.
                    roktLayoutRepository
                        .loadLayout(
                            viewName,
                            attributes,
                            deviceConfigurationProvider.getColorMode(partnerAppConfigMode?.colorMode())
                        ).onEach {
                            captureEventTimeStamps(it)
                        }
                        .catch {
                            timingsRepository.markExecuteEnd()
                            sendTimings()
                            localCallback?.get()?.onUnload(Rokt.UnloadReasons.UNKNOWN)
                            applicationStateRepository.getAllEventListener(viewName).forEach {
                                it.onEvent(RoktEvent.PlacementFailure())
                            }
                            // String interpolation yields the text "null" when the exception has
                            // no message.
                            roktDiagnosticRepository.sendDiagnostic(
                                ne.DiagnosticCode.EXECUTE,
                                "${it.message}"
                            )
                        }
                        .collect {
                            // executeId is passed in the timeStampedViewName parameter of
                            // handlePlugins, while the caller's timeStampedViewName goes into
                            // PartnerDataInfo.
                            handlePlugins(
                                viewName,
                                it.plugins,
                                it.logData?.placementId,
                                executeId,
                                PartnerDataInfo(
                                    executeId,
                                    viewName,
                                    attributes,
                                    timeStampedViewName,
                                    partnerAppConfigMode
                                ),
                                widgets,
                                localCallback
                            )
                        }
                } else {
                    // Reached when init was called but the state is still not initialised after
                    // waiting, or when no current activity is stored.
                    timingsRepository.markExecuteEnd()
                    // Sending timings runs as a child coroutine, so the unload and failure events
                    // below are not delayed by it.
                    launch {
                        sendTimings()
                    }
                    localCallback?.get()?.onUnload(Rokt.UnloadReasons.INIT_FAILED)
                    // Prefix match on keys: viewName "Home" matches "Home" and "Home_1", and an
                    // empty viewName matches every key, including the init-event key.
                    eventListeners
                        .filterKeys { it.startsWith(viewName) }
                        .forEach { (_, listener) ->
                            listener.onEvent(RoktEvent.PlacementFailure())
                        }
                    // Reported at INFO severity, with the config state's own message.
                    roktDiagnosticRepository.sendDiagnostic(
                        ne.DiagnosticCode.NOT_INITIALIZED,
                        roktSdkConfig.state().message(),
                        ne.DiagnosticSeverity.INFO
                    )
                }
            }
        } else {
            // Sends no timings or diagnostics here, since those repositories are not injected
            // without init.
            localCallback?.get()?.onUnload(Rokt.UnloadReasons.INIT_FAILED)
            eventListeners
                .filterKeys { it.startsWith(viewName) }
                .forEach { (_, listener) ->
                    listener.onEvent(RoktEvent.PlacementFailure())
                }
        }
    }

    /**
     * Reports failure when the response has no plugins. Otherwise it sends a load-start signal for
     * each plugin and routes it by UI model to an overlay activity, a bottom-sheet activity or an
     * embedded widget.
     */
    private suspend fun handlePlugins(
        viewName: String,
        plugins: List<re.Plugin>,
        placementId: String?,
        timeStampedViewName: String,
        info: PartnerDataInfo,
        widgets: Map<String, WeakReference<Widget>>?,
        localCallback: WeakReference<Rokt.RoktCallback>? = null
    ) {
        // No return follows; the forEach below simply does nothing on an empty list.
        if (plugins.isEmpty()) {
            sendTimings()
            localCallback?.get()?.onUnload(Rokt.UnloadReasons.NO_WIDGET)
            applicationStateRepository.getAllEventListener(viewName).forEach {
                it.onEvent(RoktEvent.PlacementFailure())
            }
        }

        plugins.forEach {
            roktEventRepository.sendSignal(
                SignalType.SignalLoadStart,
                placementId,
                it.catalogItemId(),
                it.instanceGuid()
            )

            // Overlay and bottom-sheet models need the current activity to start a screen. Any
            // other model is treated as embedded and needs a partner widget.
            when (it.config().layout().uiModel()) {
                is OverlayModel -> {
                    applicationStateRepository.currentActivity.get()?.let { activity ->
                        OverlayActivity.startActivity(activity, info, it.id(), timeStampedViewName)
                    } ?: run {
                        // Failure handling runs once per failing plugin. For example, two overlay
                        // plugins with no current activity call onUnload twice and send two
                        // diagnostics.
                        sendTimings()
                        localCallback?.get()?.onUnload(Rokt.UnloadReasons.UNKNOWN)
                        applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
                            listener.onEvent(RoktEvent.PlacementFailure(it.id()))
                        }
                        roktDiagnosticRepository.sendDiagnostic(
                            ne.DiagnosticCode.EXECUTE,
                            "No current activity to display Overlay",
                            campaignId = placementId
                        )
                    }
                }

                is BottomSheetModel -> {
                    // Mirrors the overlay case but starts the bottom-sheet activity.
                    applicationStateRepository.currentActivity.get()?.let { activity ->
                        BottomSheetActivity.startActivity(activity, info, it.id(), timeStampedViewName)
                    } ?: run {
                        sendTimings()
                        localCallback?.get()?.onUnload(Rokt.UnloadReasons.UNKNOWN)
                        applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
                            listener.onEvent(RoktEvent.PlacementFailure(it.id()))
                        }
                        roktDiagnosticRepository.sendDiagnostic(
                            ne.DiagnosticCode.EXECUTE,
                            "No current activity to display Bottomsheet",
                            campaignId = placementId
                        )
                    }
                }

                else -> {
                    // The widget is looked up by the plugin's targetElement. A missing key or a
                    // collected widget both fall through to the failure path.
                    widgets?.get(it.targetElement())?.get()?.also { widget ->
                        widget.addView(
                            isFullScreenPlacement = false,
                            partnerViewName = info.viewName,
                            pluginId = it.id(),
                            timeStampedViewName = timeStampedViewName,
                            timeStampedPartnerName = info.timeStampedViewName,
                            partnerAppConfigMode = info.partnerAppConfigMode
                        )
                    } ?: run {
                        sendTimings()
                        // UNKNOWN_PLACEHOLDER separates a missing embedded target from the
                        // activity failures above, which use UNKNOWN.
                        localCallback?.get()?.onUnload(Rokt.UnloadReasons.UNKNOWN_PLACEHOLDER)
                        applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
                            listener.onEvent(RoktEvent.PlacementFailure(it.id()))
                        }
                        roktDiagnosticRepository.sendDiagnostic(
                            ne.DiagnosticCode.EXECUTE,
                            "No matching embedded placeholder",
                            campaignId = placementId
                        )
                    }
                }
            }
        }
    }

    /**
     * Property references with isInitialized test the lateinit fields without throwing. Both
     * fields become set during initializeAppProvider.
     */
    internal fun isInitCalled(): Boolean =
        ::appProvider.isInitialized &&
            ::roktSdkConfig.isInitialized

    /**
     * Sets the end time on the state bag for that key and does nothing when no bag exists.
     */
    private fun updateEventEndTimestamp(timeStampedViewName: String) {
        applicationStateRepository.getExecuteStateBag(timeStampedViewName)?.eventEndTimeStamp =
            System.currentTimeMillis()
    }

    /**
     * Delegates to the state repository, which owns the open overlays.
     */
    internal fun close() {
        applicationStateRepository.closeOverlays()
    }

    /**
     * Activity overload of init: configures the component from the activity's application, starts
     * the init coroutine and stores the activity weakly as the current one.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: Rokt.RoktInitCallback? = null
    ) {
        // Must run first, because timingsRepository and the other fields used below are injected
        // inside it.
        initializeAppProvider(
            activity.application,
            se.PartnerConfig(
                activity.application.packageName,
                appVersion,
                roktTagId,
                getFrameworkTypeString(frameworkType)
            ),
            fontFilePathMap
        )
        timingsRepository.markInitStart()

        // The job runs on the main dispatcher, and each emission from the init handler triggers a
        // legacy init with the same tag, version and activity.
        initJob = roktCoroutineApplicationScope.launch(mainDispatcher) {
            initRequestHandler
                .init(fontPostScriptNames, fontFilePathMap)
                .collect {
                    RoktLegacy.init(roktTagId, appVersion, activity)
                }
        }
        // The handler runs on normal completion, failure or cancellation; its argument is null
        // only for normal completion.
        initJob?.invokeOnCompletion {
            timingsRepository.markInitEnd()
            // Success requires both normal completion and the INITIALZED state. For example, a
            // flow that completes without error but leaves another state reports false.
            val success = isSdkInitialised() && it == null
            // Only listeners still held in the local map with the init-event prefix receive
            // InitComplete; those registered after initialisation are held by the state repository
            // instead.
            eventListeners
                .filterKeys { key -> key.startsWith("DEFAULT_ROKT_INIT_EVENT") }
                .forEach { (_, listener) ->
                    listener.onEvent(RoktEvent.InitComplete(success))
                }
            callback?.onInitComplete(success)
        }
        // execute requires this stored activity before it shows anything.
        applicationStateRepository.setCurrentActivity(WeakReference(activity))
    }

    /**
     * Builds a new component on every call, injects this object, and reads environment for the
     * base URL and the header passed to DataModule.
     */
    private fun initializeAppProvider(
        application: Application,
        config: se.PartnerConfig,
        fontFilePathMap: Map<String, String>
    ) {
        val appModule = ApplicationModule(application, fontFilePathMap)
        appProvider =
            DaggerApplicationComponent
                .factory()
                .create(
                    appModule,
                    DataModule(
                        appModule,
                        config,
                        getApiBaseUrl(),
                        getTestEnvironmentHeader()
                    ),
                    eventListeners
                ).also {
                    it.inject(this)
                }

        // Each init call stops observing the application before starting again.
        activityLifeCycleObserver.stopObserving(application)
        activityLifeCycleObserver.startObserving(application)
    }

    /**
     * Custom uses its own url, and a null environment gets the same base as Prod. The explicit
     * cast is needed because a mutable property cannot be smart-cast.
     */
    private fun getApiBaseUrl(): String =
        when (environment) {
            is Rokt.Environment.Custom -> (environment as Rokt.Environment.Custom).url
            Rokt.Environment.Stage -> "https://mobile-api.stage.sdk.example"
            Rokt.Environment.Prod -> "https://mobile-api.sdk.example"
            Rokt.Environment.ProdDemo -> "https://mobile-api-demo.sdk.example"
            Rokt.Environment.Test, Rokt.Environment.TestDcui -> ""
            null -> "https://mobile-api.sdk.example"
        }

    /**
     * Example: a null environment gives "layouts" and Prod gives "placements", even though both
     * share the same base URL.
     */
    private fun getTestEnvironmentHeader(): String =
        if (environment == null || environment == Rokt.Environment.TestDcui) {
            "layouts"
        } else {
            "placements"
        }

    /**
     * The resulting string goes into PartnerConfig, so it reflects frameworkType as it was when
     * init ran.
     */
    private fun getFrameworkTypeString(type: Rokt.SdkFrameworkType): String =
        when (type) {
            Rokt.SdkFrameworkType.Android -> "android"
            Rokt.SdkFrameworkType.Cordova -> "cordova"
            Rokt.SdkFrameworkType.Flutter -> "flutter"
            Rokt.SdkFrameworkType.ReactNative -> "reactNative"
        }

    /**
     * Before initialisation the listener goes into the local map and any lifecycle is ignored.
     * After initialisation it goes to the state repository, and a non-null lifecycle is recorded
     * under the same key.
     */
    internal fun <T : RoktEventListener> registerRoktEventListener(
        roktEventListener: T,
        timeStampedViewName: String,
        lifecycle: Lifecycle? = null
    ) {
        if (isSdkInitialised()) {
            applicationStateRepository.addEventListener(
                timeStampedViewName,
                roktEventListener
            )
            if (lifecycle !== null) {
                applicationStateRepository.tempLifecycleMap[timeStampedViewName] = lifecycle
            }
        } else {
            // A second listener registered under the same key replaces the first in this map.
            eventListeners[timeStampedViewName] = roktEventListener
        }
    }

    /**
     * The local map entry is removed regardless of state, so a listener registered before init is
     * dropped even after init completes.
     */
    internal fun unregisterRoktEventListener(timeStampedViewName: String) {
        if (isSdkInitialised()) {
            applicationStateRepository.removeEventListeners(timeStampedViewName)
        }
        eventListeners.remove(timeStampedViewName)
    }

    /**
     * Stores the environment for the next init and passes the matching value to the legacy API;
     * TestDcui maps to the legacy Test environment.
     */
    internal fun setEnvironment(environment: Rokt.Environment) {
        this.environment = environment
        RoktLegacy.setEnvironment(
            when (environment) {
                is Rokt.Environment.Custom -> RoktLegacy.Environment.Custom(environment.url)
                Rokt.Environment.Prod -> RoktLegacy.Environment.Prod
                Rokt.Environment.Stage -> RoktLegacy.Environment.Stage
                Rokt.Environment.ProdDemo -> RoktLegacy.Environment.ProdDemo
                Rokt.Environment.Test -> RoktLegacy.Environment.Test
                Rokt.Environment.TestDcui -> RoktLegacy.Environment.Test
            }
        )
    }

    /**
     * Stores the type for the next init's PartnerConfig and forwards the same type to the legacy
     * API.
     */
    fun setFrameworkType(frameworkType: Rokt.SdkFrameworkType) {
        this.frameworkType = frameworkType
        RoktLegacy.setFrameworkType(
            when (frameworkType) {
                Rokt.SdkFrameworkType.Android -> RoktLegacy.SdkFrameworkType.Android
                Rokt.SdkFrameworkType.Cordova -> RoktLegacy.SdkFrameworkType.Cordova
                Rokt.SdkFrameworkType.Flutter -> RoktLegacy.SdkFrameworkType.Flutter
                Rokt.SdkFrameworkType.ReactNative -> RoktLegacy.SdkFrameworkType.ReactNative
            }
        )
    }

    /**
     * Unlike isInitCalled, this also requires the config to report INITIALZED.
     */
    internal fun isSdkInitialised(): Boolean =
        isInitCalled() &&
            roktSdkConfig.state() == se.InitState.INITIALZED

    /**
     * True only when the SDK is initialised and a state bag exists for executeId; ids are the
     * millisecond strings created in execute.
     */
    internal fun isExecuteSuccess(
        executeId: String
    ): Boolean =
        isSdkInitialised() &&
            applicationStateRepository.getExecuteStateBag(executeId) != null

    @JvmOverloads
    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: Rokt.RoktCallback,
        widgets: Map<String, WeakReference<Widget>>? = null,
        roktEventCallback: Rokt.RoktEventCallback,
        fontMap: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) {
        // timeStampedViewName is always null on this path, and roktEventCallback is forwarded as
        // execute's onEvent.
        execute(
            viewName,
            attributes,
            callback,
            widgets,
            roktEventCallback,
            fontMap,
            null,
            config
        )
    }

    /**
     * Application overload of init. It matches the activity overload except that the legacy init
     * gets the application and no current activity is stored, so execute depends on one being set
     * elsewhere.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: Rokt.RoktInitCallback? = null
    ) {
        initializeAppProvider(
            application,
            se.PartnerConfig(
                application.packageName,
                appVersion,
                roktTagId,
                getFrameworkTypeString(frameworkType)
            ),
            fontFilePathMap
        )
        timingsRepository.markInitStart()

        initJob = roktCoroutineApplicationScope.launch(mainDispatcher) {
            initRequestHandler
                .init(fontPostScriptNames, fontFilePathMap)
                .collect {
                    RoktLegacy.init(roktTagId, appVersion, application)
                }
        }
        // Same completion handling as the activity overload: success needs normal completion and
        // the INITIALZED state.
        initJob?.invokeOnCompletion { ex ->
            timingsRepository.markInitEnd()
            val success = isSdkInitialised() && ex == null
            eventListeners
                .filterKeys { it.startsWith("DEFAULT_ROKT_INIT_EVENT") }
                .forEach { (_, listener) ->
                    listener.onEvent(RoktEvent.InitComplete(success))
                }
            callback?.onInitComplete(success)
        }
    }
}
