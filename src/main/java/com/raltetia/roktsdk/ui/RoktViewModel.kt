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
import com.raltetia.core.ui.b_2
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

import ge.d_2

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Named

import qe.b0_2

import ve.p0_2
import ve.q_2
import ve.r1_2
import ve.z0_2

import xe.e_2
import xe.h_2
import xe.i_2

@OptIn(SavedStateHandleSaveableApi::class)
@Suppress("TooManyFunctions")
internal class RoktViewModel @AssistedInject constructor(
    private val roktLayoutRepository: h_2,
    private val eventRepository: e_2,
    private val roktSignalTimeOnSiteRepository: i_2,
    private val roktDiagnosticRepository: xe.d_2,
    private val timingsRepository: xe.k_2,
    private val roktSdkConfig: se.d_2,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    val applicationStateRepository: ApplicationStateRepository,
    val partnerInfo: PartnerDataInfo,
    @Named("pluginId") val pluginId: String,
    val fontFamilyStore: ge.b_2,
    private val roktEventCallback: Rokt.RoktEventCallback? = null,
    private val lifeCycleObserver: ge.e_2,
    private val executeLifeCycleObserver: ExecuteLifeCycleObserver,
    @Assisted private val savedStateHandle: SavedStateHandle,
) : b_2<UiEvent, SdkViewState, Effect>(),
    LayoutCloseHandler,
    d_2 {

    internal var currentOffer: Int by savedStateHandle.saveable { mutableStateOf(0) }
        private set
    internal lateinit var uiModel: r1_2
    internal lateinit var layoutModel: b0_2.a_2
    private var isLoadEventSent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    private var isTimingsEventSent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    private var didSendFirstPositiveEvent: Boolean by savedStateHandle.saveable { mutableStateOf(false) }
    internal lateinit var breakpoint: Map<q_2, Int>
    /**
     * This holds either the value from a w_2 URL event or the z0_2 response option that opened a
     * URL. Only the z0_2 case leads to a time-on-site signal and an offer advance when the URL
     * closes.
     */
    private var currentSession: AtomicReference<Any> = AtomicReference()
    private var isUnloadSent: AtomicBoolean = AtomicBoolean(false)
    private val customStateMap: MutableMap<String, Int> by savedStateHandle.saveable {
        mutableStateOf(mutableMapOf<String, Int>())
    }
    internal lateinit var plugin: re.a_2

    internal val isDarkModeEnabled: AtomicBoolean = AtomicBoolean(false)

    /**
     * This runs after the properties declared above it and before viewableItems and the handler
     * lambdas below are initialised.
     */
    init {
        executeLifeCycleObserver.observe()
    }

    /**
     * layoutId stays null when the error happens before a layout has loaded.
     */
    override fun handleError(exception: Throwable) {
        super.handleError(exception)
        safeLaunchWithCatch {
            roktDiagnosticRepository.a(
                code = ne.a_2.ERROR,
                message = we.m_2.g(exception),
                severity = ne.c_2.ERROR,
                layoutId = if (::layoutModel.isInitialized) layoutModel.c() else null,
            )
        }
    }

    /**
     * By default one item is viewable at a time.
     */
    internal var viewableItems: List<Int> = listOf(1)

    /**
     * uiModel, plugin and breakpoint are lateinit, so this throws if it is called before a layout
     * response has set them.
     */
    private fun emitCurrentViewState(currentPage: Int = currentOffer) {
        val uiModel = uiModel
        val plugin = plugin
        val slots = plugin.e()
        val offerCount = slots.size
        val viewableItems = viewableItems
        val breakpoint = breakpoint
        // getOrNull makes an out-of-range page give empty response data instead of throwing.
        val responseOptionData = slots.getOrNull(currentPage)?.c()?.a()?.a().orEmpty()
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
                pluginId = plugin.a(),
            ),
        )
    }

    internal fun getEventsCallback(): Rokt.RoktCallback? {
        return applicationStateRepository.getExecuteStateBag(partnerInfo.executeId)
            ?.callback
            ?.get()
    }

    internal fun getRoktEventListeners(): List<RoktEventListener> {
        return applicationStateRepository.getAllEventListener(partnerInfo.viewName)
    }

    private suspend fun loadLayoutExperience(currentLocation: String) {
        // If the SDK is not initialised, INIT_FAILED is reported and no layout request is made.
        if (roktSdkConfig.b() == se.b_2.INITIALZED) {
            getEventsCallback()?.onShouldShowLoadingIndicator()
            getRoktEventListeners().forEach {
                it.onEvent(RoktEvent.ShowLoadingIndicator)
            }
            safeLaunch {
                call(
                    roktLayoutRepository.a(
                        partnerInfo.viewName,
                        partnerInfo.attributes,
                        deviceConfigurationProvider.getColorMode(
                            partnerInfo.partnerAppConfigMode?.a(),
                        ),
                    ),
                    onSuccess = { handleLayoutResponse(it) },
                    onError = { handleLayoutError(it, currentLocation) },
                )
            }
        } else {
            handleResponseFailure(Rokt.UnloadReasons.INIT_FAILED)
        }
    }

    private fun getSavedPlacement() {
        safeLaunch {
            call(roktLayoutRepository.b()) {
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
    private fun handleLayoutResponse(response: b0_2) {
        val plugin = response.plugins.firstOrNull { pluginId.isEmpty() || it.a() == pluginId }
        if (plugin == null) {
            handleResponseFailure(Rokt.UnloadReasons.NO_WIDGET)
            return
        }
        getEventsCallback()?.onShouldHideLoadingIndicator()
        getRoktEventListeners().forEach {
            it.onEvent(RoktEvent.HideLoadingIndicator)
        }
        this.plugin = plugin
        layoutModel = response.layoutModel
        uiModel = plugin.d().b().t()
        breakpoint = uiModel.breakpoints
        viewableItems = uiModel.distribution.viewableItems

        val uiModel = uiModel
        if (pluginId.isEmpty() && (uiModel is p0_2 || uiModel is ve.m_2)) {
            val activity = applicationStateRepository.currentActivity
            setEffect {
                if (uiModel is p0_2) {
                    Effect.OpenOverlayLayout(activity, partnerInfo, plugin.a())
                } else {
                    Effect.OpenBottomSheetLayout(activity, partnerInfo, plugin.a())
                }
            }
            return
        }
        // A non-null second value shows the current offer without stepping.
        setEvent(UiEvent.k_2(null, currentOffer))
    }

    /**
     * A layout that failed to load unloads the placement as UNKNOWN and is reported with the
     * location it was asked for.
     */
    private suspend fun handleLayoutError(exception: Throwable, currentLocation: String) {
        handleResponseFailure(Rokt.UnloadReasons.UNKNOWN)
        roktDiagnosticRepository.a(
            code = ne.a_2.VIEW,
            message = "Layout for location '$currentLocation' failed: ${we.m_2.g(exception)}",
            severity = ne.c_2.ERROR,
        )
    }

    private fun handleUrlSelection(event: UiEvent.w_2) {
        currentSession.set(event.b())
        when (event.a()) {
            com.raltetia.core.ui.e_2.Internal -> {
                setEffect {
                    Effect.OpenUrlInternal(
                        event.b(),
                        event.d(),
                    )
                }
            }

            com.raltetia.core.ui.e_2.External -> {
                setEffect {
                    Effect.OpenUrlExternal(
                        event.b(),
                    )
                }
            }

            com.raltetia.core.ui.e_2.Passthrough -> {
                TODO()
            }

            else -> Unit
        }
    }

    private suspend fun handleResponseSelection(event: UiEvent.Page) {
        val responseOption = event.responseOption

        // Options that are not z0_2 produce no events at all.
        if (responseOption !is z0_2) {
            return
        }

        getRoktEventListeners().forEach {
            it.onEvent(
                RoktEvent.OfferEngagement(
                    pluginId = pluginId,
                ),
            )
        }

        // onPositiveEventHandler sends FirstPositiveEngagement only once. PositiveEngagement below
        // is sent for every positive option.
        if (responseOption.f()) {
            onPositiveEventHandler()
            getRoktEventListeners().forEach {
                it.onEvent(
                    RoktEvent.PositiveEngagement(
                        pluginId = pluginId,
                    ),
                )
            }
        }

        if (responseOption.a() == ve.a_2.Url) {
            // A URL option without a URL stops here. The engagement events above have already been
            // sent, but no time-on-site signal or placement event is recorded.
            if (responseOption.e().isNullOrEmpty()) {
                return
            }

            currentSession.set(responseOption)
            when (event.linkTarget) {
                com.raltetia.core.ui.e_2.Internal -> {
                    setEffect {
                        // Internal opens advance the offer when the effect is built. External
                        // opens wait for the MoveToNextOffer event instead.
                        incrementOfferIfRequired(NEXT_OFFER)
                        Effect.OpenUrlInternal(
                            responseOption.e() ?: "",
                            event.isLast,
                        )
                    }
                }

                com.raltetia.core.ui.e_2.External -> {
                    setEffect {
                        // incrementing the current offer will happen on the onDismiss callback
                        Effect.OpenUrlExternal(
                            responseOption.e() ?: "",
                        )
                    }
                }

                com.raltetia.core.ui.e_2.Passthrough -> {
                    TODO()
                }

                else -> Unit
            }

            // The missingUrl flag is true only for external opens.
            roktSignalTimeOnSiteRepository.a(
                layoutId = layoutModel.c(),
                catalogItemId = responseOption.b(),
                instanceGuid = responseOption.d(),
                jwtToken = layoutModel.b().a(),
                missingUrl = event.linkTarget == com.raltetia.core.ui.e_2.External,
            )

            eventRepository.a(
                eventType = PlacementKt.a(ve.s_2.d(responseOption.c())),
                layoutId = layoutModel.c(),
                catalogItemId = responseOption.b(),
                instanceGuid = responseOption.d(),
            )
        } else if (responseOption.a() == ve.a_2.CaptureOnly) {
            val action = PlacementKt.a(ve.s_2.d(responseOption.c()))

            eventRepository.a(
                eventType = action,
                layoutId = layoutModel.c(),
                catalogItemId = responseOption.b(),
                instanceGuid = responseOption.d(),
            )

            // A null pageOffset with no second value makes the k_2 handler step forward by 1.
            if (event.isLast) {
                setEvent(UiEvent.k_2(pageOffset = null))
            }
        }
    }

    /**
     * Unload is sent before the lifecycle observer is released and the base class is cleared.
     */
    override fun onCleared() {
        sendUnload()
        lifeCycleObserver.d(this)
        super.onCleared()
    }

    private fun sendUnload() {
        // The flag makes later calls do nothing, whether they come from completion or onCleared.
        if (!isUnloadSent.get()) {
            isUnloadSent.set(true)
            getEventsCallback()?.onUnload(Rokt.UnloadReasons.FINISHED)
            if (::uiModel.isInitialized) {
                // This mirrors the types added on Started. uiModel is checked because unload can run
                // before any layout was set.
                when (uiModel) {
                    is ve.m_2, is p0_2 -> applicationStateRepository.removeClosableReference(this)
                    else -> Unit
                }
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    override suspend fun handleEvents(event: UiEvent) {
        when (event) {
            is UiEvent.s_2 -> handleCustomStateChange(event)
            is UiEvent.Slide -> {
                // This records the page without emitting a new view state. n_2 does both.
                currentOffer = event.page
                sendNextOfferLoadedImpression(event.page, event.count)
            }

            is UiEvent.n_2 -> {
                currentOffer = event.a()
                emitCurrentViewState(currentOffer)
                sendNextOfferLoadedImpression(event.a(), event.b())
            }

            is UiEvent.w_2 -> handleUrlSelection(event)
            is UiEvent.PluginLocation -> {
                isDarkModeEnabled.set(event.isDarkModeEnabled)
                // Dark mode is set first so that the first emitted state already uses it.
                loadLayoutExperience(event.location)
            }

            is UiEvent.Opened -> {
                sendDismissEvent(CLOSE_BUTTON)
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementClosed(pluginId))
                }
                setEffect { Effect.ClosePlacement }
            }

            is UiEvent.e_2 -> {
                sendDismissEvent(DISMISSED)
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementClosed(pluginId))
                }
                setEffect { Effect.ClosePlacement }
            }

            is UiEvent.Offer -> sendFirstOfferLoadedImpression(event.count)
            is UiEvent.g_2 -> sendFirstUserInteraction()
            is UiEvent.Started -> {
                // onLoad is sent only once, however often this event repeats.
                if (!isLoadEventSent) {
                    getEventsCallback()?.onLoad()
                    isLoadEventSent = true
                }
                // Only these UI model types register as closable. sendUnload removes the same
                // types.
                if (uiModel is ve.m_2 || uiModel is p0_2) {
                    applicationStateRepository.addClosableReference(this)
                }
            }

            is UiEvent.t_2 -> {
                roktDiagnosticRepository.a(
                    code = ne.a_2.VIEW,
                    message = we.m_2.g(event.a()),
                    severity = ne.c_2.WARNING,
                    layoutId = layoutModel.c(),
                )
            }
            is UiEvent.PluginDarkMode -> {
                // Dark mode is set first so that the first emitted state already uses it.
                isDarkModeEnabled.set(event.isDarkModeEnabled)
                getSavedPlacement()
            }
            is UiEvent.FulfillmentAttributes -> {
                sendAttributes(event.attributes)
            }
            is UiEvent.Page -> handleResponseSelection(event)
            is UiEvent.d_2 -> {
                (currentSession.get() as? z0_2)?.let {
                    roktSignalTimeOnSiteRepository.b(it.b(), false)
                }
                // The session is cleared whatever it held, so a later MoveToNextOffer does not advance the
                // offer.
                currentSession.set(null)
                if (event.a()) {
                    // Because the second value is non-null, the step is 0 and the current offer is
                    // shown again.
                    setEvent(UiEvent.k_2(null, currentOffer))
                }
            }

            is UiEvent.MoveToNextOffer -> {
                // The offer advances only if the URL came from a response option and the event
                // asks for it.
                if (currentSession.get() is z0_2) {
                    if (event.moveToNextOffer) {
                        incrementOfferIfRequired(NEXT_OFFER)
                        lifeCycleObserver.b(this)
                    }
                }
            }

            is UiEvent.UrlError -> {
                roktDiagnosticRepository.a(
                    code = ne.a_2.URL,
                    message = we.m_2.g(event.error),
                    severity = ne.c_2.ERROR,
                    layoutId = layoutModel.c(),
                )
                // The offer advances only when both flags are set. The k_2 event then shows the
                // current offer without stepping.
                if (event.isFatal) {
                    if (event.moveToNextOffer) {
                        incrementOfferIfRequired(NEXT_OFFER)
                    }
                    setEvent(UiEvent.k_2(null, currentOffer))
                }
            }

            is UiEvent.k_2 -> {
                // a set second value re-emits the current offer without moving forward
                val currentPage = if (event.b() == null) {
                    event.a()?.let { pageOffset ->
                        breakpointOffer(pageOffset.toInt(), viewableItems)
                    } ?: 1
                } else {
                    0
                }

                // Worked example: with currentOffer 2, a step of 1 and 3 slots, 3 < 3 is false.
                // Nothing is shown in that case, and the placement completes only when
                // plugin.d().a() is true. Otherwise the current view stays as it is.
                val shouldShowNext =
                    currentOffer + currentPage < plugin.e().size && currentOffer >= 0
                if (shouldShowNext) {
                    emitCurrentViewState(currentOffer + currentPage)
                } else if (plugin.d().a()) {
                    // Embedded-style UI models report running out of offers. Other models report a
                    // collapse.
                    var reason = COLLAPSED
                    if (uiModel is p0_2 || uiModel is ve.m_2) {
                        reason = NO_MORE_OFFERS_TO_SHOW
                    }
                    sendDismissEvent(reason)
                    getRoktEventListeners().forEach {
                        it.onEvent(RoktEvent.PlacementCompleted(pluginId))
                    }
                    // Sending the unload here, before removal, reports FINISHED once. The
                    // isUnloadSent flag then stops onCleared from repeating it.
                    sendUnload()
                    setEffect { Effect.ClosePlacement }
                }
            }

            is UiEvent.l_2 -> {
                // Stepping back is ignored at the first offer. This emits only the earlier page
                // and leaves currentOffer unchanged.
                if (currentOffer <= 0) return
                val currentPage =
                    event.a()?.let { pageOffset ->
                        breakpointOffer(pageOffset.toInt(), viewableItems)
                    } ?: 1
                // If the step is larger than currentOffer the page goes negative. getOrNull in
                // emitCurrentViewState then yields empty response data.
                emitCurrentViewState(currentOffer - currentPage)
            }

            is UiEvent.LayoutIssueDetected -> {
                reportBoundingBoxWarning(event.issue)
            }

            is UiEvent.p_2 -> {
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementInteractive(pluginId))
                }
            }

            is UiEvent.q_2 -> {
                getRoktEventListeners().forEach {
                    it.onEvent(RoktEvent.PlacementReady(pluginId))
                }
            }

            else -> Unit
        }
    }

    override fun resume() {
        // A non-null second value re-shows the current offer without advancing.
        setEvent(UiEvent.k_2(null, currentOffer))
    }

    private suspend fun sendFirstUserInteraction() {
        eventRepository.a(
            eventType = oe.c_2.SignalActivation,
            layoutId = layoutModel.c(),
            catalogItemId = plugin.b(),
            instanceGuid = plugin.g(),
        )
    }

    private suspend fun sendNextOfferLoadedImpression(
        currentOffer: Int,
        offersToShow: Int = NEXT_OFFER,
    ) {
        // Each offer sends two impressions: one for the slot and one for its creative. A missing
        // creative sends empty ids. The range is capped at the slot count, so a last page with
        // fewer offers sends only the ones it holds. For example, currentOffer 3 with a step of 3
        // and 5 slots touches indexes 3 and 4.
        for (i in currentOffer until (currentOffer + offersToShow).coerceAtMost(plugin.e().size)) {
            val current = plugin.e()[i]
            eventRepository.a(
                eventType = oe.c_2.SignalImpression,
                layoutId = layoutModel.c(),
                catalogItemId = current.a(),
                instanceGuid = current.d(),
            )
            val creative = plugin.e()[i].c()?.a()
            eventRepository.a(
                eventType = oe.c_2.SignalImpression,
                layoutId = layoutModel.c(),
                catalogItemId = creative?.d() ?: "",
                instanceGuid = creative?.g() ?: "",
            )
        }
    }

    private suspend fun sendFirstOfferLoadedImpression(currentOffers: Int) {
        // Timings are recorded only on the first load. The flag is held through savedStateHandle
        // along with the other sent flags.
        if (!isTimingsEventSent) {
            timingsRepository.k()
            timingsRepository.f(
                plugin.a(),
                plugin.c(),
            )
            safeLaunchWithCatch {
                timingsRepository.d()
            }

            isTimingsEventSent = true
        }

        sendPlacementImpression()

        // This caps the requested count at the slot count. For example, asking for 3 with only 2
        // slots sends impressions for indexes 0 and 1.
        val offersToShow = currentOffers.coerceAtMost(plugin.e().size)
        for (i in 0 until offersToShow) {
            val current = plugin.e()[i]
            eventRepository.a(
                eventType = oe.c_2.SignalImpression,
                layoutId = layoutModel.c(),
                catalogItemId = current.a(),
                instanceGuid = current.d(),
            )
            val creative = plugin.e()[i].c()?.a()
            eventRepository.a(
                eventType = oe.c_2.SignalImpression,
                layoutId = layoutModel.c(),
                catalogItemId = creative?.d() ?: "",
                instanceGuid = creative?.g() ?: "",
            )
        }

        // Load complete is sent after the placement and offer impressions.
        eventRepository.a(
            eventType = oe.c_2.SignalLoadComplete,
            layoutId = layoutModel.c(),
            catalogItemId = plugin.b(),
            instanceGuid = plugin.g(),
        )
    }

    private suspend fun sendPlacementImpression() {
        // If no state bag is found for executeId, both timestamps fall back to the current time.
        val startDate = applicationStateRepository.getExecuteStateBag(
            partnerInfo.executeId,
        )?.let {
            Date(it.eventStartTimestamp)
        } ?: Date()
        val endDate = applicationStateRepository.getExecuteStateBag(
            partnerInfo.executeId,
        )?.let {
            Date(it.eventEndTimeStamp)
        } ?: Date()

        val layoutId = layoutModel.c()
        val catalogItemId = plugin.b()
        val cartItemId = plugin.g()

        eventRepository.a(
            eventType = oe.c_2.SignalImpression,
            layoutId = layoutId,
            catalogItemId = catalogItemId,
            instanceGuid = cartItemId,
            attributes = listOf(
                oe.a_2(
                    KEY_PAGE_SIGNAL_LOAD_START,
                    we.m_2.b().format(startDate),
                ),
                oe.a_2(KEY_PAGE_RENDER_ENGINE, LAYOUTS_RENDER_ENGINE),
                oe.a_2(
                    KEY_PAGE_SIGNAL_LOAD_COMPLETE,
                    we.m_2.b().format(endDate),
                ),
            ),
        )
    }

    /**
     * This runs in a coroutine because sendDismissEvent suspends.
     */
    override fun closeLayout() {
        safeLaunch {
            sendDismissEvent(PARTNER_TRIGGERED)
            setEffect { Effect.ClosePlacement }
        }
    }

    private suspend fun sendDismissEvent(initiator: String) {
        val layoutId = layoutModel.c()

        eventRepository.a(
            eventType = oe.c_2.SignalDismissal,
            layoutId = layoutId,
            catalogItemId = plugin.b(),
            instanceGuid = plugin.g(),
            attributes = listOf(oe.a_2(KEY_INITIATOR, initiator)),
        )
    }

    private fun handleCustomStateChange(event: UiEvent.s_2) {
        // A repeated key overwrites the previous value. The view is then re-emitted at
        // currentOffer.
        customStateMap[event.a()] = event.b()
        emitCurrentViewState()
    }

    // region Helpers
    internal fun handleResponseFailure(reason: Rokt.UnloadReasons) {
        // The loading indicator is hidden before the failure and unload are reported.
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
            // roktEventHandler is declared below this lambda, but it is read only when the lambda
            // runs, which is after construction has finished.
            roktEventCallback?.onEvent(Rokt.RoktEventType.FirstPositiveEngagement, roktEventHandler)
            getRoktEventListeners().forEach {
                it.onEvent(
                    RoktEvent.FirstPositiveEngagement(
                        pluginId = pluginId,
                        executeEventCallback = { sendAttributes(it) },
                    ),
                )
            }
            didSendFirstPositiveEvent = true
        }

        Unit
    }

    private val roktEventHandler = Rokt.RoktEventHandler {
        sendAttributes(it)
    }

    private fun incrementOfferIfRequired(increment: Int) {
        val isCollapsible = plugin.d().a()

        // When plugin.d().a() is true, the offer index may move past the last slot. For example, 3
        // slots and currentOffer 2 gives 3, and the next k_2 event then completes the placement.
        // Without that flag the index stops at the last slot.
        if (isCollapsible || currentOffer + increment < plugin.e().size) {
            currentOffer += increment
        }
    }

    private suspend fun reportBoundingBoxWarning(reason: LayoutIssue) {
        // Because this when is used as an expression, it must cover every value of
        // LayoutIssue.
        val (code, message) = when (reason) {
            LayoutIssue.LAYOUT_CUTOFF -> ne.a_2.LAYOUT_CUTOFF to "Layout cut off"
            LayoutIssue.LAYOUT_HIDDEN -> ne.a_2.LAYOUT_HIDDEN to "Layout hidden"
            LayoutIssue.LAYOUT_MISSIZED -> ne.a_2.LAYOUT_MISSIZED to "Layout missized"
        }

        roktDiagnosticRepository.a(code, message, ne.c_2.WARNING, layoutModel.c())
    }

    internal fun sendAttributes(attributes: Map<String, String>) {
        safeLaunch {
            // Attributes sent before a layout has loaded are dropped.
            if (::layoutModel.isInitialized) {
                eventRepository.a(
                    eventType = oe.c_2.CaptureAttributes,
                    layoutId = layoutModel.c(),
                    catalogItemId = layoutModel.c(),
                    instanceGuid = layoutModel.d(),
                    jwtToken = layoutModel.b().a(),
                    metadata = attributes.entries.map {
                        oe.a_2(
                            it.key,
                            it.value,
                        )
                    },
                )
            }
        }
    }

    @AssistedFactory
    interface Factory : le.ViewModelFactoryProvider<RoktViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): RoktViewModel
    }

    companion object {
        private const val CLOSE_BUTTON = "CLOSE_BUTTON"
        private const val COLLAPSED = "COLLAPSED"
        private const val DISMISSED = "DISMISSED"
        private const val KEY_INITIATOR = "initiator"
        private const val KEY_PAGE_RENDER_ENGINE = "pageRenderEngine"
        private const val KEY_PAGE_SIGNAL_LOAD_COMPLETE = "pageSignalLoadComplete"
        private const val KEY_PAGE_SIGNAL_LOAD_START = "pageSignalLoadStart"
        private const val LAYOUTS_RENDER_ENGINE = "Layouts"
        private const val NEXT_OFFER = 1
        private const val NO_MORE_OFFERS_TO_SHOW = "NO_MORE_OFFERS_TO_SHOW"
        private const val PARTNER_TRIGGERED = "PARTNER_TRIGGERED"
    }
}
