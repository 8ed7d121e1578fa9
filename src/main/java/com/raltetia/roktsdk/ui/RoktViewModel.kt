/*
 * Runs one placement screen. It loads a layout, keeps one plugin from the response, and turns UI
 * events into view states, effects, signals, diagnostics, partner callbacks and listener events.
 * The main path starts with PluginLocation (or PluginDarkMode for a saved layout).
 * handleLayoutResponse then fills the lateinit plugin, layout and model fields, and a NextOffer
 * event leads to emitCurrentViewState. The current offer index and the once-only flags live in the
 * SavedStateHandle. currentSession links a URL opening to the later CustomTabResult,
 * MoveToNextOffer and resume calls. Handlers that read layoutModel, plugin or uiModel assume a
 * layout response has already been handled.
 */
package com.raltetia.roktsdk.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaveableApi
import androidx.lifecycle.viewmodel.compose.saveable

import com.raltetia.core.model.placement.PlacementKt
import com.raltetia.core.ui.LayoutIssue
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.core.uimodel.breakpointOffer
import com.raltetia.core.ui.BaseViewModel
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider
import com.raltetia.roktsdk.ExecuteLifeCycleObserver
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.RoktSdkContract.Effect
import com.raltetia.roktsdk.RoktSdkContract.SdkViewState

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import ge.ResumeListener

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Named

import qe.PlacementResponse

import ve.OverlayModel
import ve.Breakpoint
import ve.LayoutModel
import ve.ResponseOption

import xe.EventRepository
import xe.LayoutRepository
import xe.TimeOnSiteRepository

/**
 * A view model whose state is SdkViewState and whose effects are Effect values. It also serves as
 * a LayoutCloseHandler, so a partner can close it, and as a ResumeListener, so it can re-show the
 * current offer after an external URL returns. The SavedStateHandle is supplied when the view
 * model is created, and every other dependency comes through injection.
 */
@OptIn(SavedStateHandleSaveableApi::class)
@Suppress("TooManyFunctions")
internal class RoktViewModel @AssistedInject constructor(
    private val roktLayoutRepository: LayoutRepository,
    private val eventRepository: EventRepository,
    private val roktSignalTimeOnSiteRepository: TimeOnSiteRepository,
    private val roktDiagnosticRepository: xe.DiagnosticRepository,
    private val timingsRepository: xe.TimingsRepository,
    private val roktSdkConfig: se.SdkConfig,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    val applicationStateRepository: ApplicationStateRepository,
    val partnerInfo: PartnerDataInfo,
    @Named("pluginId") val pluginId: String,
    val fontFamilyStore: ge.FontFamilyStore,
    private val roktEventCallback: Rokt.RoktEventCallback? = null,
    private val lifeCycleObserver: ge.ActivityResumeObserver,
    private val executeLifeCycleObserver: ExecuteLifeCycleObserver,
    @Assisted private val savedStateHandle: SavedStateHandle,
) : BaseViewModel<UiEvent, SdkViewState, Effect>(),
    LayoutCloseHandler,
    ResumeListener {

    /**
     * Index of the first offer on screen. Because it is saveable, it survives recreation. Only
     * Slide, PageChange and incrementOfferIfRequired write it.
     */
    internal var currentOffer: Int by savedStateHandle.saveable { mutableStateOf(0) }
        private set
    /**
     * Set together with layoutModel, plugin and breakpoint in handleLayoutResponse. Reading any of
     * them before that throws.
     */
    internal lateinit var uiModel: LayoutModel
    internal lateinit var layoutModel: PlacementResponse.Layout
    /**
     * Set after onLoad has been called once. Because the flag is saved, a recreated view model
     * does not call onLoad again.
     */
    private var isLoadEventSent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    /**
     * Guards the timings report in sendFirstOfferLoadedImpression so it is sent at most once per
     * saved state.
     */
    private var isTimingsEventSent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    /**
     * Makes the first-positive-engagement callbacks fire only once, even across recreation.
     */
    private var didSendFirstPositiveEvent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    internal lateinit var breakpoint: Map<Breakpoint, Int>
    /**
     * This holds either the value from a UrlSelected event or the ResponseOption that opened a
     * URL. Only a ResponseOption leads to a time-on-site signal and an offer advance when the URL
     * closes.
     */
    private var currentSession: AtomicReference<Any> = AtomicReference()
    /**
     * Not saved, so each new instance can send one unload of its own.
     */
    private var isUnloadSent: AtomicBoolean = AtomicBoolean(false)
    /**
     * Custom state values by key, saved with the view model and passed into every emitted
     * ComponentState.
     */
    private val customStateMap: MutableMap<String, Int> by savedStateHandle.saveable {
        mutableStateOf(mutableMapOf<String, Int>())
    }
    /**
     * The plugin picked from the placement response. It supplies the slots, config, ids and name
     * that are used for signals.
     */
    internal lateinit var plugin: re.Plugin

    /**
     * Written by PluginLocation and PluginDarkMode before a layout loads, so the first emitted
     * state already carries the theme.
     */
    internal val isDarkModeEnabled: AtomicBoolean = AtomicBoolean(false)

    init {
        // Starts the lifecycle observation as soon as the view model is constructed.
        executeLifeCycleObserver.observe()
    }

    /**
     * Runs the base handling first, then reports the stack trace in a separate coroutine. The
     * layout id is attached only when a layout has been loaded, so errors raised before that are
     * still reported.
     */
    override fun handleError(exception: Throwable) {
        super.handleError(exception)
        safeLaunchWithCatch {
            roktDiagnosticRepository.sendDiagnostic(
                code = ne.DiagnosticCode.ERROR,
                message = we.Formats.stackTrace(exception),
                severity = ne.DiagnosticSeverity.ERROR,
                layoutId = if (::layoutModel.isInitialized) layoutModel.layoutId() else null,
            )
        }
    }

    /**
     * The number of items visible per breakpoint, read from the layout model. Before a layout
     * loads it holds a single entry of 1, and breakpointOffer uses it to work out page steps.
     */
    internal var viewableItems: List<Int> = listOf(1)

    /**
     * Takes a snapshot of all view fields and publishes them as one success state. The page passed
     * in may differ from currentOffer, and this method does not write currentOffer.
     */
    private fun emitCurrentViewState(currentPage: Int = currentOffer) {
        val uiModel = uiModel
        val plugin = plugin
        val slots = plugin.slots()
        val offerCount = slots.size
        val viewableItems = viewableItems
        val breakpoint = breakpoint
        // An index outside the slots, such as one past the last offer, gives an empty list of
        // response options instead of throwing.
        val responseOptionData = slots.getOrNull(currentPage)?.offer()?.creative()?.responseOptions().orEmpty()
        val customState = customStateMap
        val isDarkTheme = isDarkModeEnabled.get()

        setSuccessState(
            SdkViewState(
                uiModel = uiModel,
                componentState = ComponentState(
                    currentPage = currentPage,
                    offerCount = offerCount,
                    breakpoint = breakpoint,
                    responseOptionData = responseOptionData,
                    viewableItems = viewableItems,
                    isDarkTheme = isDarkTheme,
                    customState = customState,
                ),
                pluginId = plugin.id(),
            ),
        )
    }

    /**
     * Looks up the state bag for this execute id and returns its callback. The result is null when
     * there is no bag or no callback.
     */
    internal fun getEventsCallback(): Rokt.RoktCallback? {
        return applicationStateRepository.getExecuteStateBag(partnerInfo.executeId)
            ?.callback
            ?.get()
    }

    /**
     * Returns the listeners registered under this screen's view name. Every listener notification
     * below goes through this lookup.
     */
    internal fun getRoktEventListeners(): List<RoktEventListener> {
        return applicationStateRepository.getAllEventListener(partnerInfo.viewName)
    }

    /**
     * Loads the layout only once the SDK config reports the initialized state. The loading
     * indicator is shown first, so the success and error handlers can hide it again.
     */
    private suspend fun loadLayoutExperience(currentLocation: String) {
        if (roktSdkConfig.state() == se.InitState.INITIALZED) {
            getEventsCallback()?.onShouldShowLoadingIndicator()
            getRoktEventListeners().forEach {
                it.onEvent(RoktEvent.ShowLoadingIndicator)
            }
            // The result is handled in a launched coroutine. On success the placement goes to
            // handleLayoutResponse, and on failure it unloads and is reported with this location.
            safeLaunch {
                call(
                    roktLayoutRepository.loadLayout(
                        partnerInfo.viewName,
                        partnerInfo.attributes,
                        deviceConfigurationProvider.getColorMode(
                            partnerInfo.partnerAppConfigMode?.colorMode(),
                        ),
                    ),
                    onSuccess = { handleLayoutResponse(it) },
                    onError = { handleLayoutError(it, currentLocation) },
                )
            }
        } else {
            // If the SDK has not been initialized, nothing is loaded, and the partner and
            // listeners get INIT_FAILED.
            handleResponseFailure(Rokt.UnloadReasons.INIT_FAILED)
        }
    }

    /**
     * Reuses the layout that was already loaded, for example after a dark mode change. No error
     * handler is passed here.
     */
    private fun getSavedPlacement() {
        safeLaunch {
            call(roktLayoutRepository.savedLayout()) {
                handleLayoutResponse(it)
            }
        }
    }

    /**
     * Keeps this screen's plugin (the one named by pluginId, or the first one when none is named)
     * with its layout, and shows its current offer. Without a plugin the placement fails with
     * NO_WIDGET. An overlay or bottom-sheet layout asked for without a plugin opens its own
     * activity instead, which shows the plugin by its id.
     */
    private fun handleLayoutResponse(response: PlacementResponse) {
        // An empty pluginId matches any plugin, so the first one is taken. Otherwise the ids must
        // match exactly.
        val plugin = response.plugins.firstOrNull { pluginId.isEmpty() || it.id() == pluginId }
        if (plugin == null) {
            handleResponseFailure(Rokt.UnloadReasons.NO_WIDGET)
            return
        }
        // The loading indicator is hidden only after a matching plugin is found. With no match,
        // handleResponseFailure hides it instead.
        getEventsCallback()?.onShouldHideLoadingIndicator()
        getRoktEventListeners().forEach {
            it.onEvent(RoktEvent.HideLoadingIndicator)
        }
        // These assignments come in order: breakpoint and viewableItems are read from uiModel, so
        // uiModel has to be set before them.
        this.plugin = plugin
        layoutModel = response.layoutModel
        uiModel = plugin.config().layout().uiModel()
        breakpoint = uiModel.breakpoints
        viewableItems = uiModel.distribution.viewableItems

        // The local copy keeps the effect lambda on the model that was read here.
        val uiModel = uiModel
        // Only a screen with no plugin id starts the overlay or bottom-sheet activity. A screen
        // with an id shows the layout itself, and so does any other layout type.
        if (pluginId.isEmpty() && (uiModel is OverlayModel || uiModel is ve.BottomSheetModel)) {
            val activity = applicationStateRepository.currentActivity
            setEffect {
                if (uiModel is OverlayModel) {
                    Effect.OpenOverlayLayout(activity, partnerInfo, plugin.id())
                } else {
                    Effect.OpenBottomSheetLayout(activity, partnerInfo, plugin.id())
                }
            }
            return
        }
        // A non-null second value shows the current offer without stepping.
        setEvent(UiEvent.NextOffer(null, currentOffer))
    }

    /**
     * A layout that failed to load unloads the placement as UNKNOWN and is reported with the
     * location it was asked for.
     */
    private suspend fun handleLayoutError(exception: Throwable, currentLocation: String) {
        handleResponseFailure(Rokt.UnloadReasons.UNKNOWN)
        roktDiagnosticRepository.sendDiagnostic(
            code = ne.DiagnosticCode.VIEW,
            message = "Layout for location '$currentLocation' failed: ${we.Formats.stackTrace(exception)}",
            severity = ne.DiagnosticSeverity.ERROR,
        )
    }

    /**
     * Opens a URL that the layout picked directly. The stored session is a plain URL and not a
     * ResponseOption, so closing it neither ends a time-on-site session nor advances the offer.
     */
    private fun handleUrlSelection(event: UiEvent.UrlSelected) {
        currentSession.set(event.url())
        when (event.linkTarget()) {
            com.raltetia.core.ui.LinkTarget.Internal -> {
                setEffect {
                    Effect.OpenUrlInternal(
                        event.url(),
                        event.moveToNextOffer(),
                    )
                }
            }

            com.raltetia.core.ui.LinkTarget.External -> {
                setEffect {
                    Effect.OpenUrlExternal(
                        event.url(),
                    )
                }
            }

            com.raltetia.core.ui.LinkTarget.Passthrough -> {
                TODO()
            }

            else -> Unit
        }
    }

    /**
     * Handles a tap on a response option. Listeners hear about the engagement first, then any
     * positive engagement, and only then are the URL or signal sent for the option's action.
     */
    private suspend fun handleResponseSelection(event: UiEvent.Page) {
        val responseOption = event.responseOption

        // Options that are not a ResponseOption produce no events at all.
        if (responseOption !is ResponseOption) {
            return
        }

        // Every ResponseOption tap is reported as an engagement, whatever its action.
        getRoktEventListeners().forEach {
            it.onEvent(
                RoktEvent.OfferEngagement(
                    pluginId = pluginId,
                ),
            )
        }

        // Each positive tap notifies listeners, but onPositiveEventHandler sends its
        // first-positive callbacks only once.
        if (responseOption.isPositive()) {
            onPositiveEventHandler()
            getRoktEventListeners().forEach {
                it.onEvent(
                    RoktEvent.PositiveEngagement(
                        pluginId = pluginId,
                    ),
                )
            }
        }

        if (responseOption.action() == ve.ResponseAction.Url) {
            // A URL action with no URL stops here, after the engagement events but before any
            // session or signal.
            if (responseOption.url().isNullOrEmpty()) {
                return
            }

            // Storing the option lets a later CustomTabResult end the time-on-site session for its
            // catalog item, and lets MoveToNextOffer advance.
            currentSession.set(responseOption)
            when (event.linkTarget) {
                com.raltetia.core.ui.LinkTarget.Internal -> {
                    setEffect {
                        // Internal opens advance the offer when the effect is built. External
                        // opens wait for the MoveToNextOffer event instead.
                        incrementOfferIfRequired(NEXT_OFFER)
                        Effect.OpenUrlInternal(
                            responseOption.url() ?: "",
                            event.isLast,
                        )
                    }
                }

                com.raltetia.core.ui.LinkTarget.External -> {
                    setEffect {
                        // incrementing the current offer will happen on the onDismiss callback
                        Effect.OpenUrlExternal(
                            responseOption.url() ?: "",
                        )
                    }
                }

                com.raltetia.core.ui.LinkTarget.Passthrough -> {
                    TODO()
                }

                else -> Unit
            }

            // The session is started for both link targets. The missingUrl flag is true only for
            // an external open.
            roktSignalTimeOnSiteRepository.startSession(
                layoutId = layoutModel.layoutId(),
                catalogItemId = responseOption.catalogItemId(),
                instanceGuid = responseOption.instanceGuid(),
                jwtToken = layoutModel.token().jwt(),
                missingUrl = event.linkTarget == com.raltetia.core.ui.LinkTarget.External,
            )

            // The option's signal type string is parsed and mapped to the signal that is sent for
            // this tap.
            eventRepository.sendSignal(
                eventType = PlacementKt.signalType(ve.ResponseSignals.parse(responseOption.signalType())),
                layoutId = layoutModel.layoutId(),
                catalogItemId = responseOption.catalogItemId(),
                instanceGuid = responseOption.instanceGuid(),
            )
        } else if (responseOption.action() == ve.ResponseAction.CaptureOnly) {
            // CaptureOnly records the signal without opening anything. Any other action sends only
            // the engagement events above.
            val action = PlacementKt.signalType(ve.ResponseSignals.parse(responseOption.signalType()))

            eventRepository.sendSignal(
                eventType = action,
                layoutId = layoutModel.layoutId(),
                catalogItemId = responseOption.catalogItemId(),
                instanceGuid = responseOption.instanceGuid(),
            )

            // A null pageOffset with no second value makes the NextOffer handler step forward by 1.
            if (event.isLast) {
                setEvent(UiEvent.NextOffer(pageOffset = null))
            }
        }
    }

    /**
     * The unload is sent here so the partner hears it even when the placement never completed.
     */
    override fun onCleared() {
        sendUnload()
        // Undoes the registration that MoveToNextOffer makes, so resume no longer reaches a
        // cleared view model.
        lifeCycleObserver.removeListener(this)
        super.onCleared()
    }

    /**
     * Sends the FINISHED unload at most once per instance. After the NextOffer collapse path has
     * called it, onCleared sends nothing more.
     */
    private fun sendUnload() {
        if (!isUnloadSent.get()) {
            isUnloadSent.set(true)
            getEventsCallback()?.onUnload(Rokt.UnloadReasons.FINISHED)
            if (::uiModel.isInitialized) {
                // This mirrors the types added on Started. uiModel is checked because unload can run
                // before any layout was set.
                when (uiModel) {
                    is ve.BottomSheetModel, is OverlayModel -> applicationStateRepository.removeClosableReference(this)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Sends each UI event to its handler. Events not listed here are ignored.
     */
    @Suppress("CyclomaticComplexMethod")
    override suspend fun handleEvents(event: UiEvent) {
        when (event) {
            is UiEvent.CustomStateChange -> handleCustomStateChange(event)
            is UiEvent.Slide -> {
                // This records the page without emitting a new view state. PageChange does both.
                currentOffer = event.page
                sendNextOfferLoadedImpression(event.page, event.count)
            }

            is UiEvent.PageChange -> {
                currentOffer = event.page()
                emitCurrentViewState(currentOffer)
                sendNextOfferLoadedImpression(event.page(), event.count())
            }

            is UiEvent.UrlSelected -> handleUrlSelection(event)
            is UiEvent.PluginLocation -> {
                // The theme is set before loading so that the first emitted state uses it.
                isDarkModeEnabled.set(event.isDarkModeEnabled)
                loadLayoutExperience(event.location)
            }

            is UiEvent.Opened -> {
                // Opened sends a dismissal with the close-button initiator, tells listeners the
                // placement closed, and then asks the view to close.
                sendDismissEvent(CLOSE_BUTTON)
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementClosed(pluginId))
                }
                setEffect { Effect.ClosePlacement }
            }

            is UiEvent.BackPressed -> {
                // The same as Opened, but the initiator says the placement was dismissed.
                sendDismissEvent(DISMISSED)
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementClosed(pluginId))
                }
                setEffect { Effect.ClosePlacement }
            }

            is UiEvent.Offer -> sendFirstOfferLoadedImpression(event.count)
            is UiEvent.Interacted -> sendFirstUserInteraction()
            is UiEvent.Started -> {
                // Because the flag is saved, onLoad fires only on the first start of this
                // placement.
                if (!isLoadEventSent) {
                    getEventsCallback()?.onLoad()
                    isLoadEventSent = true
                }
                // This reads uiModel, so Started must come after a layout response. Overlay and
                // bottom-sheet layouts are registered as closable, and sendUnload removes them
                // again.
                if (uiModel is ve.BottomSheetModel || uiModel is OverlayModel) {
                    applicationStateRepository.addClosableReference(this)
                }
            }

            is UiEvent.ViewWarning -> {
                // View warnings are reported against the loaded layout, so they also require
                // layoutModel.
                roktDiagnosticRepository.sendDiagnostic(
                    code = ne.DiagnosticCode.VIEW,
                    message = we.Formats.stackTrace(event.error()),
                    severity = ne.DiagnosticSeverity.WARNING,
                    layoutId = layoutModel.layoutId(),
                )
            }
            is UiEvent.PluginDarkMode -> {
                // Sets the new theme, then re-handles the saved layout, which re-emits the current
                // offer with the new theme.
                isDarkModeEnabled.set(event.isDarkModeEnabled)
                getSavedPlacement()
            }
            is UiEvent.FulfillmentAttributes -> {
                sendAttributes(event.attributes)
            }
            is UiEvent.Page -> handleResponseSelection(event)
            is UiEvent.CustomTabResult -> {
                (currentSession.get() as? ResponseOption)?.let {
                    roktSignalTimeOnSiteRepository.endSession(it.catalogItemId(), false)
                }
                // The session is cleared whatever it held, so a later MoveToNextOffer does not advance the
                // offer.
                currentSession.set(null)
                if (event.result()) {
                    setEvent(UiEvent.NextOffer(null, currentOffer))
                }
            }

            is UiEvent.MoveToNextOffer -> {
                // Advances only after a ResponseOption opened the URL and the event asks for it.
                // The session is left in place here.
                if (currentSession.get() is ResponseOption) {
                    if (event.moveToNextOffer) {
                        incrementOfferIfRequired(NEXT_OFFER)
                        // Registering for resume makes the advanced offer show when the activity
                        // comes back.
                        lifeCycleObserver.addListener(this)
                    }
                }
            }

            is UiEvent.UrlError -> {
                roktDiagnosticRepository.sendDiagnostic(
                    code = ne.DiagnosticCode.URL,
                    message = we.Formats.stackTrace(event.error),
                    severity = ne.DiagnosticSeverity.ERROR,
                    layoutId = layoutModel.layoutId(),
                )
                // The offer advances only when both flags are set. The NextOffer event then shows the
                // current offer without stepping.
                if (event.isFatal) {
                    if (event.moveToNextOffer) {
                        incrementOfferIfRequired(NEXT_OFFER)
                    }
                    setEvent(UiEvent.NextOffer(null, currentOffer))
                }
            }

            is UiEvent.NextOffer -> {
                // a set second value re-emits the current offer without moving forward
                val currentPage = if (event.currentOffer() == null) {
                    // With no second value, the step is breakpointOffer for the page offset, or 1
                    // when there is no offset. A second value makes the step 0.
                    event.pageOffset()?.let { pageOffset ->
                        breakpointOffer(pageOffset.toInt(), viewableItems)
                    } ?: 1
                } else {
                    0
                }

                // Worked example: with currentOffer 2, a step of 1 and 3 slots, 3 < 3 is false.
                // Nothing is shown in that case, and the placement completes only when
                // the plugin collapses when no more offers. Otherwise the view stays as it is.
                val shouldShowNext =
                    currentOffer + currentPage < plugin.slots().size && currentOffer >= 0
                if (shouldShowNext) {
                    emitCurrentViewState(currentOffer + currentPage)
                } else if (plugin.config().collapseWhenNoMoreOffers()) {
                    // Inline layouts collapse. Overlay and bottom-sheet layouts report that no
                    // offers are left.
                    var reason = COLLAPSED
                    if (uiModel is OverlayModel || uiModel is ve.BottomSheetModel) {
                        reason = NO_MORE_OFFERS_TO_SHOW
                    }
                    sendDismissEvent(reason)
                    getRoktEventListeners().forEach {
                        it.onEvent(RoktEvent.PlacementCompleted(pluginId))
                    }
                    // The unload is sent before closing, which also stops onCleared from sending a
                    // second one.
                    sendUnload()
                    setEffect { Effect.ClosePlacement }
                }
            }

            is UiEvent.PreviousOffer -> {
                // Nothing happens on the first offer.
                if (currentOffer <= 0) return
                val currentPage =
                    event.pageOffset()?.let { pageOffset ->
                        breakpointOffer(pageOffset.toInt(), viewableItems)
                    } ?: 1
                // Steps back by the breakpoint step, or by 1. Like NextOffer, this shows the page
                // without writing currentOffer.
                emitCurrentViewState(currentOffer - currentPage)
            }

            is UiEvent.LayoutIssueDetected -> {
                reportBoundingBoxWarning(event.issue)
            }

            is UiEvent.Interactive -> {
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementInteractive(pluginId))
                }
            }

            is UiEvent.Ready -> {
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementReady(pluginId))
                }
            }

            else -> Unit
        }
    }

    /**
     * Called on activity resume after MoveToNextOffer registered it. It re-shows currentOffer
     * without stepping, so an offer advanced while the browser was open becomes visible.
     */
    override fun resume() {
        setEvent(UiEvent.NextOffer(null, currentOffer))
    }

    /**
     * Reports an activation against the plugin's own ids each time an Interacted event arrives.
     */
    private suspend fun sendFirstUserInteraction() {
        eventRepository.sendSignal(
            eventType = oe.SignalType.SignalActivation,
            layoutId = layoutModel.layoutId(),
            catalogItemId = plugin.catalogItemId(),
            instanceGuid = plugin.instanceGuid(),
        )
    }

    /**
     * The count defaults to one offer. Slide and PageChange pass their own counts.
     */
    private suspend fun sendNextOfferLoadedImpression(
        currentOffer: Int,
        offersToShow: Int = NEXT_OFFER,
    ) {
        // Each offer sends two impressions: one for the slot and one for its creative. A missing
        // creative sends empty ids. The range is capped at the slot count, so a last page with
        // fewer offers sends only the ones it holds. For example, currentOffer 3 with a step of 3
        // and 5 slots touches indexes 3 and 4.
        for (i in currentOffer until (currentOffer + offersToShow).coerceAtMost(plugin.slots().size)) {
            val current = plugin.slots()[i]
            eventRepository.sendSignal(
                eventType = oe.SignalType.SignalImpression,
                layoutId = layoutModel.layoutId(),
                catalogItemId = current.catalogItemId(),
                instanceGuid = current.instanceGuid(),
            )
            val creative = plugin.slots()[i].offer()?.creative()
            eventRepository.sendSignal(
                eventType = oe.SignalType.SignalImpression,
                layoutId = layoutModel.layoutId(),
                catalogItemId = creative?.catalogItemId() ?: "",
                instanceGuid = creative?.instanceGuid() ?: "",
            )
        }
    }

    /**
     * Handles the first render of offers. Timings are reported once. Then it sends the placement
     * impression, two impressions for each offer shown, and finally the load-complete signal. For
     * example, a count of 2 with 5 slots sends 1 + 4 + 1 signals.
     */
    private suspend fun sendFirstOfferLoadedImpression(currentOffers: Int) {
        if (!isTimingsEventSent) {
            timingsRepository.markPlacementRendered()
            timingsRepository.setPlugin(
                plugin.id(),
                plugin.name(),
            )
            // Sending timings runs in its own caught coroutine, so a failure there does not stop
            // the impressions below.
            safeLaunchWithCatch {
                timingsRepository.send()
            }

            isTimingsEventSent = true
        }

        sendPlacementImpression()

        // The count is capped at the slot count. A count of zero or below sends no offer
        // impressions, but the placement impression and load-complete signal still go out.
        val offersToShow = currentOffers.coerceAtMost(plugin.slots().size)
        for (i in 0 until offersToShow) {
            val current = plugin.slots()[i]
            eventRepository.sendSignal(
                eventType = oe.SignalType.SignalImpression,
                layoutId = layoutModel.layoutId(),
                catalogItemId = current.catalogItemId(),
                instanceGuid = current.instanceGuid(),
            )
            val creative = plugin.slots()[i].offer()?.creative()
            eventRepository.sendSignal(
                eventType = oe.SignalType.SignalImpression,
                layoutId = layoutModel.layoutId(),
                catalogItemId = creative?.catalogItemId() ?: "",
                instanceGuid = creative?.instanceGuid() ?: "",
            )
        }

        eventRepository.sendSignal(
            eventType = oe.SignalType.SignalLoadComplete,
            layoutId = layoutModel.layoutId(),
            catalogItemId = plugin.catalogItemId(),
            instanceGuid = plugin.instanceGuid(),
        )
    }

    /**
     * Sends the placement-level impression with the execute start and end times and the render
     * engine name as attributes.
     */
    private suspend fun sendPlacementImpression() {
        val startDate = applicationStateRepository.getExecuteStateBag(
            partnerInfo.executeId,
        )?.let {
            // If there is no state bag for the execute id, both the start and end fall back to the
            // current time.
            Date(it.eventStartTimestamp)
        } ?: Date()
        val endDate = applicationStateRepository.getExecuteStateBag(
            partnerInfo.executeId,
        )?.let {
            Date(it.eventEndTimeStamp)
        } ?: Date()

        val layoutId = layoutModel.layoutId()
        val catalogItemId = plugin.catalogItemId()
        val cartItemId = plugin.instanceGuid()

        eventRepository.sendSignal(
            eventType = oe.SignalType.SignalImpression,
            layoutId = layoutId,
            catalogItemId = catalogItemId,
            instanceGuid = cartItemId,
            attributes = listOf(
                oe.SignalAttribute(
                    KEY_PAGE_SIGNAL_LOAD_START,
                    we.Formats.signalDateFormat().format(startDate),
                ),
                oe.SignalAttribute(KEY_PAGE_RENDER_ENGINE, LAYOUTS_RENDER_ENGINE),
                oe.SignalAttribute(
                    KEY_PAGE_SIGNAL_LOAD_COMPLETE,
                    we.Formats.signalDateFormat().format(endDate),
                ),
            ),
        )
    }

    /**
     * Called when the partner closes the layout. It is launched because the dismissal signal is
     * suspending, and the close effect is set only after that signal.
     */
    override fun closeLayout() {
        safeLaunch {
            sendDismissEvent(PARTNER_TRIGGERED)
            setEffect { Effect.ClosePlacement }
        }
    }

    /**
     * Sends a dismissal for the plugin, tagged with its initiator. It requires both layoutModel
     * and plugin to be set.
     */
    private suspend fun sendDismissEvent(initiator: String) {
        val layoutId = layoutModel.layoutId()

        eventRepository.sendSignal(
            eventType = oe.SignalType.SignalDismissal,
            layoutId = layoutId,
            catalogItemId = plugin.catalogItemId(),
            instanceGuid = plugin.instanceGuid(),
            attributes = listOf(oe.SignalAttribute(KEY_INITIATOR, initiator)),
        )
    }

    /**
     * A repeated key overwrites its old value. The state is re-emitted at currentOffer.
     */
    private fun handleCustomStateChange(event: UiEvent.CustomStateChange) {
        customStateMap[event.key()] = event.value()
        emitCurrentViewState()
    }

    // region Helpers
    internal fun handleResponseFailure(reason: Rokt.UnloadReasons) {
        // The partner callback hears hide, then the unload reason. Listeners are looped twice, so
        // every listener gets hide before any of them gets the failure.
        getEventsCallback()?.onShouldHideLoadingIndicator()
        getEventsCallback()?.onUnload(reason)
        getRoktEventListeners().forEach {
            it.onEvent(RoktEvent.HideLoadingIndicator)
        }
        getRoktEventListeners().forEach {
            it.onEvent(RoktEvent.PlacementFailure())
        }
    }
    // endregion

    private val onPositiveEventHandler = {
        if (!didSendFirstPositiveEvent) {
            // The first positive engagement goes to the legacy callback with a handler, and to
            // each listener with its own callback. Both paths send the attributes a partner
            // returns through sendAttributes. roktEventHandler is read only when this lambda runs,
            // after construction.
            roktEventCallback?.onEvent(Rokt.RoktEventType.FirstPositiveEngagement, roktEventHandler)
            getRoktEventListeners().forEach {
                it.onEvent(
                    RoktEvent.FirstPositiveEngagement(
                        pluginId = pluginId,
                        executeEventCallback = { sendAttributes(it) },
                    ),
                )
            }
            // Set after both notifications, and saved, so later positive taps skip this block.
            didSendFirstPositiveEvent = true
        }

        Unit
    }

    /**
     * Forwards attributes that the partner supplies back to the placement as a capture signal.
     */
    private val roktEventHandler = Rokt.RoktEventHandler {
        sendAttributes(it)
    }

    /**
     * Every caller passes NEXT_OFFER, which is 1.
     */
    private fun incrementOfferIfRequired(increment: Int) {
        val isCollapsible = plugin.config().collapseWhenNoMoreOffers()

        // With collapseWhenNoMoreOffers, the offer index may pass the last slot. For example, 3
        // slots and currentOffer 2 gives 3, and the next NextOffer then completes the placement.
        // Without that flag the index stops at the last slot.
        if (isCollapsible || currentOffer + increment < plugin.slots().size) {
            currentOffer += increment
        }
    }

    private suspend fun reportBoundingBoxWarning(reason: LayoutIssue) {
        // Because this when is used as an expression, it must cover every value of
        // LayoutIssue.
        val (code, message) = when (reason) {
            LayoutIssue.LAYOUT_CUTOFF -> ne.DiagnosticCode.LAYOUT_CUTOFF to "Layout cut off"
            LayoutIssue.LAYOUT_HIDDEN -> ne.DiagnosticCode.LAYOUT_HIDDEN to "Layout hidden"
            LayoutIssue.LAYOUT_MISSIZED -> ne.DiagnosticCode.LAYOUT_MISSIZED to "Layout missized"
        }

        // The arguments are, in order, the code, the message, the warning severity and the loaded
        // layout's id.
        roktDiagnosticRepository.sendDiagnostic(code, message, ne.DiagnosticSeverity.WARNING, layoutModel.layoutId())
    }

    /**
     * Launched so that non-suspending callers can use it. Attributes are dropped when no layout
     * has loaded, because the signal needs the layout's ids and token.
     */
    internal fun sendAttributes(attributes: Map<String, String>) {
        safeLaunch {
            if (::layoutModel.isInitialized) {
                eventRepository.sendSignal(
                    eventType = oe.SignalType.CaptureAttributes,
                    layoutId = layoutModel.layoutId(),
                    catalogItemId = layoutModel.layoutId(),
                    instanceGuid = layoutModel.instanceGuid(),
                    jwtToken = layoutModel.token().jwt(),
                    metadata = attributes.entries.map {
                        // Each map entry becomes one attribute, in the map's iteration order.
                        oe.SignalAttribute(
                            it.key,
                            it.value,
                        )
                    },
                )
            }
        }
    }

    /**
     * The assisted factory that builds the view model from a SavedStateHandle, with every other
     * constructor argument injected.
     */
    @AssistedFactory
    interface Factory : le.ViewModelFactoryProvider<RoktViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): RoktViewModel
    }

    /**
     * The dismissal initiators, the signal attribute keys and values, and the offer step used by
     * this view model.
     */
    companion object {
        private const val CLOSE_BUTTON = "CLOSE_BUTTON"
        private const val COLLAPSED = "COLLAPSED"
        private const val DISMISSED = "DISMISSED"
        private const val KEY_INITIATOR = "initiator"
        private const val KEY_PAGE_RENDER_ENGINE = "pageRenderEngine"
        private const val KEY_PAGE_SIGNAL_LOAD_COMPLETE = "pageSignalLoadComplete"
        private const val KEY_PAGE_SIGNAL_LOAD_START = "pageSignalLoadStart"
        private const val LAYOUTS_RENDER_ENGINE = "Layouts"
        /**
         * One offer per step. This is used to advance the offer and as the default impression
         * count.
         */
        private const val NEXT_OFFER = 1
        private const val NO_MORE_OFFERS_TO_SHOW = "NO_MORE_OFFERS_TO_SHOW"
        private const val PARTNER_TRIGGERED = "PARTNER_TRIGGERED"
    }
}
