/*
 * Hosts a placement in Compose. RoktScreen runs only once the SDK is initialised. It registers the
 * caller's callbacks, builds a Dagger component and a RoktViewModel for each execute and plugin
 * key, and launches effects that send events and collect view model effects. Once the view state
 * is Success, it provides composition locals and renders RoktPlacement, which passes the layout to
 * LayoutRenderer. The closePlacement state is shared: effect collection sets it, and RoktPlacement
 * and the onClose path read it. interceptTap reports completed taps without consuming them.
 */
package com.raltetia.roktsdk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.ui.UiEvent
import com.raltetia.core.ui.ViewState
import com.raltetia.core.uimodel.ComponentState
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.RoktSdkContract
import com.raltetia.roktsdk.di.DaggerRoktSdkComponent
import com.raltetia.roktsdk.di.LocalSdkProvider
import com.raltetia.roktsdk.di.application.LocalAppProvider

import ie.WindowInfo

import java.lang.ref.WeakReference

import kotlinx.coroutines.coroutineScope

import le.LayoutLocals

import te.LayoutRenderer

import ve.LayoutModel

import we.ContextUtils

/**
 * Composes nothing when closePlacement is true. Otherwise it remembers SDK state built from the
 * activity's window size and breakpoint index, and hands it to both the renderer and each nested
 * DistributionComponent.
 */
@Composable
internal fun RoktPlacement(
    uiModel: LayoutModel,
    componentState: ComponentState,
    closePlacement: Boolean,
    navController: NavHostController,
    modifier: Modifier = Modifier,
    onEventSent: (UiEvent) -> Unit
) {
    if (!closePlacement) {
        // The breakpoint index is computed from componentState.breakpoint.values in the map's
        // iteration order, so that order matters to the index.
        val sdkState: RoktSdkState = rememberRoktSdkState(
            WindowInfo.windowSize(ContextUtils.findActivity(LocalContext.current)),
            WindowInfo.breakpointIndex(ContextUtils.findActivity(LocalContext.current), componentState.breakpoint.values.toList()),
            navController = navController
        )

        // The content lambda receives the renderer's local ui model and modifier, but reuses the
        // same sdkState, componentState and onEventSent for every nested component.
        LayoutRenderer.render(
            windowSize = sdkState.windowSize,
            breakpoint = sdkState.breakpoint,
            modifier = modifier,
            uiModel = uiModel,
            componentState = componentState,
            onEventSent = onEventSent,
            content = { uiModelLocal, modifierLocal ->
                DistributionComponent(
                    uiModel = uiModelLocal,
                    windowSize = sdkState.windowSize,
                    breakpointIndex = sdkState.breakpoint,
                    sdkState = sdkState,
                    componentState = componentState,
                    onEventSent = onEventSent,
                    modifier = modifierLocal
                )
            }
        )
    }
}

@Composable
internal fun RoktScreen(
    modifier: Modifier = Modifier,
    sdkTriggered: Boolean = true,
    viewName: String = "defaultView",
    executeId: String = "",
    pluginId: String? = null,
    attributes: Map<String, String>? = null,
    location: String? = null,
    is2Step: Boolean = false,
    fulfillmentAttributes: Map<String, String>? = null,
    timeStampedViewName: String? = null,
    partnerAppConfigMode: PartnerAppConfigMode? = null,
    onLoad: () -> Unit = {},
    onShouldShowLoadingIndicator: () -> Unit = {},
    onShouldHideLoadingIndicator: () -> Unit = {},
    onUnload: (Rokt.UnloadReasons) -> Unit = {},
    onEventHandler: (Rokt.RoktEventType) -> Unit = {},
    onEvent: (RoktEvent) -> Unit = {},
    onClose: (() -> Unit)? = null,
) {
    // This is remembered with no key. If the SDK initialises after the first composition, this
    // screen keeps returning early until it leaves composition.
    val isInitialised = remember { Rokt.roktImplementation.isSdkInitialised() }

    if (!isInitialised) {
        return
    }

    // This is remembered without keys, so it captures the onEvent passed in the first composition.
    // Later recompositions with a different lambda still reach the first one. The two callbacks
    // below behave the same way.
    val roktEventListener = remember {
        object : RoktEventListener {
            override fun onEvent(
                event: RoktEvent
            ) {
                onEvent(event)
            }
        }
    }

    // The repository receives this only as a WeakReference. It stays reachable only while this
    // remembered object is held by the composition.
    val roktCallback = remember {
        object : Rokt.RoktCallback {
            override fun onLoad() {
                onLoad()
            }

            override fun onUnload(reason: Rokt.UnloadReasons) {
                onUnload(reason)
            }

            override fun onShouldShowLoadingIndicator() {
                onShouldShowLoadingIndicator()
            }

            override fun onShouldHideLoadingIndicator() {
                onShouldHideLoadingIndicator()
            }
        }
    }

    val roktEventCallback = remember {
        object : Rokt.RoktEventCallback {
            override fun onEvent(
                eventType: Rokt.RoktEventType,
                roktEventHandler: Rokt.RoktEventHandler
            ) {
                // The roktEventHandler argument is dropped; only the event type reaches
                // onEventHandler.
                onEventHandler(eventType)
            }
        }
    }

    // A null pluginId is rendered as the text null. For example, executeId e1 gives e1null, while
    // pluginId p2 gives e1p2.
    val componentKey = "$executeId$pluginId"

    // Registration happens inside remember, so it runs once per key rather than on every
    // recomposition. It happens only when no pluginId is given.
    val component = remember(componentKey) {
        if (pluginId == null) {
            Rokt.roktImplementation.appProvider.applicationStateRepository.addExecuteStateBag(
                executeId,
                viewName,
                attributes,
                WeakReference(roktCallback),
                roktEventCallback = roktEventCallback
            )
            Rokt.roktImplementation.appProvider.applicationStateRepository.addEventListener(
                ContextUtils.listenerKey(viewName),
                roktEventListener
            )
        }
        val appProvider = Rokt.roktImplementation.appProvider
        // A null pluginId or timeStampedViewName falls back to an empty string here. The lifecycle
        // is looked up by the time-stamped name, not by viewName.
        DaggerRoktSdkComponent.factory().create(
            appProvider,
            PartnerDataInfo(
                executeId = executeId,
                viewName = viewName,
                attributes = attributes,
                partnerAppConfigMode = partnerAppConfigMode,
            ),
            pluginId ?: "",
            executeId,
            appProvider.applicationStateRepository.getTempExecuteLifecycle(
                timeStampedViewName ?: ""
            )
        )
    }

    le.ViewModelFactoryLocals.provide(component.viewModelFactory) {
        // Without a ViewModelStoreOwner, nothing below is composed, including the back handler and
        // every event.
        if (LocalViewModelStoreOwner.current != null) {
            // The view model is built by the Dagger-provided factory, keyed per execute and plugin
            val viewModelFactory = le.ViewModelFactoryLocals.current()
            // Because componentKey keys both the component and the view model, a new execute or
            // plugin gets a fresh view model from the same store owner. The old key keeps its own.
            val viewModel = viewModel<RoktViewModel>(key = componentKey) {
                viewModelFactory.create(RoktViewModel::class.java)
            }

            val customTabLauncher = ie.ScreenHelpers.rememberCustomTabLauncher(
                CustomTabResultHandler(viewModel),
                CustomTabErrorHandler(viewModel)
            )

            val isDarkModeEnabled: Boolean = ie.ScreenHelpers.isDarkMode(partnerAppConfigMode?.colorMode())

            // This is plain remember, not rememberSaveable, so a closed placement is shown again
            // after a configuration change recreates the composition.
            val closePlacement = remember { mutableStateOf(false) }

            // A modal host (overlay, bottom sheet) passes onClose: back presses dismiss the
            // placement, and the host ends once the placement is closed.
            if (onClose != null) {
                // A back press is sent to the view model as an event rather than closing directly.
                // Closing follows only when closePlacement becomes true.
                BackHandler { viewModel.setEvent(UiEvent.BackPressed) }
                if (closePlacement.value) {
                    // This launches once when closePlacement turns true and does not run again
                    // while it stays true.
                    LaunchedEffect(Unit) { onClose() }
                }
            }

            val context = LocalContext.current

            if (sdkTriggered) {
                // Restarts, and triggers the SDK again, whenever dark mode changes.
                LaunchedEffect(isDarkModeEnabled) {
                    sendPluginEvent(pluginId, viewModel, location, isDarkModeEnabled)
                }

                // An empty map sends nothing. The effect is keyed on the map, so only a map that
                // is not equal to the last one sends again.
                fulfillmentAttributes?.let {
                    if (it.isNotEmpty()) {
                        LaunchedEffect(it) {
                            sendFulfillmentAttributes(viewModel, it)
                        }
                    }
                }

                // ClosePlacement is handled there rather than in the view model: it sets
                // closePlacement, which makes RoktPlacement compose nothing from then on.
                LaunchedEffect(viewModel.effect) {
                    // The key is the view model's effect object, so collection restarts only when
                    // the view model changes.
                    collectEffects(viewModel, context, customTabLauncher, closePlacement, executeId)
                }

                val pageNavController = rememberNavController()

                // Collection pauses while the lifecycle is below STARTED, so updates arriving then
                // are seen only on resume.
                val viewState = viewModel.viewState.collectAsStateWithLifecycle()

                // Content appears only once the view state is Success. Until then, neither the
                // providers nor the displayed notice run.
                if (viewState.value is ViewState.Success<*>) {
                    // The pluginId parameter wins; otherwise the Success data's pluginId is used,
                    // and otherwise an empty string. For example, null with data pluginId abc
                    // gives abc.
                    val pId = pluginId
                        ?: (viewState.value as? ViewState.Success<RoktSdkContract.SdkViewState>)
                            ?.data()?.pluginId.orEmpty()

                    // The first tap marks the placement interacted with; the first positioning
                    // marks it interactive.
                    val isInteracted = remember { mutableStateOf(false) }
                    val isInteractive = remember { mutableStateOf(false) }

                    // The same appProvider is provided under three separate locals, so readers of
                    // any of them get one instance.
                    CompositionLocalProvider(
                        LocalAppProvider provides Rokt.roktImplementation.appProvider,
                        xe.DataLocals.appProvider() provides Rokt.roktImplementation.appProvider,
                        LayoutLocals.appProvider() provides Rokt.roktImplementation.appProvider,
                        LocalSdkProvider provides component,
                        LayoutLocals.pluginId() provides pId,
                        le.FontLocals.fontFamilyStore() provides viewModel.fontFamilyStore,
                        ue.ImageLocals.imageLoader() provides Rokt.roktImplementation.imageLoader
                    ) {
                        Box(
                            modifier = modifier
                                .pointerInput(Unit) {
                                    interceptTap(onTap = RoktScreenInteractedAction(isInteracted))
                                }
                                .onGloballyPositioned { isInteractive.value = true }
                        ) {
                            // This is read again with a safe cast, so a state that stops being
                            // Success yields null and draws nothing instead of failing.
                            val state =
                                (viewState.value as? ViewState.Success<RoktSdkContract.SdkViewState>)?.data()
                            if (state != null) {
                                // No modifier is passed, so the caller's modifier applies only to
                                // the surrounding Box.
                                RoktPlacement(
                                    componentState = state.componentState,
                                    uiModel = state.uiModel,
                                    onEventSent = { viewModel.setEvent(it) },
                                    closePlacement = closePlacement.value,
                                    navController = pageNavController
                                )
                            }
                        }
                    }

                    // These effects are keyed on Unit inside the Success branch. If the view state
                    // leaves Success and returns, they leave composition and send Started, Ready,
                    // Interactive and Interacted again.
                    LaunchedEffect(Unit) {
                        sendStarted(viewModel)
                    }
                    // The placement's content is shown: it is ready.
                    LaunchedEffect(Unit) { viewModel.setEvent(UiEvent.Ready) }
                    if (isInteractive.value) {
                        LaunchedEffect(Unit) { viewModel.setEvent(UiEvent.Interactive) }
                    }
                    if (isInteracted.value) {
                        LaunchedEffect(Unit) { viewModel.setEvent(UiEvent.Interacted) }
                    }
                }
            }
        }
    }
}

/**
 * Waits for each gesture on [pass] and reports a completed tap to [onTap].
 */
internal suspend fun PointerInputScope.interceptTap(
    pass: PointerEventPass = PointerEventPass.Initial,
    onTap: (() -> Unit)? = null,
) {
    // With a null onTap, this returns at once and no gesture is awaited.
    coroutineScope {
        if (onTap == null) return@coroutineScope
        awaitEachGesture {
            // The default Initial pass sees the down before child components do. Neither this call
            // nor the next consumes the change, so children still receive the tap.
            awaitFirstDown(pass = pass)
            val up = waitForUpOrCancellation(pass = pass)
            // A null up means the gesture was cancelled or consumed, so no tap is reported.
            if (up != null) {
                onTap()
            }
        }
    }
}

private const val LAYOUT_BOUNDING_BOX_CHECK_DELAY_MILLIS = 1_000L
