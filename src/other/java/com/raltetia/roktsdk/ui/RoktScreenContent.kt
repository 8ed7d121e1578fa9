/*
 * Draws RoktPlacement from the loaded state in viewState and passes each of its events to
 * viewModel.setEvent. Two Boolean flags start false: a tap reported by interceptTap sets
 * isInteracted, and the positioned callback sets isInteractive. Once a flag is true, an effect
 * sends a_2.g_2 or a_2.p_2 to the view model. Each pass also hands observeEventsEffect to q0_2.f.
 * It adds launchBoundingBox only when roktSdkConfig.d accepts the bounding-box key.
 */
package com.raltetia.roktsdk.ui

import a2.o_2
import a2.w_2
import android.view.View
import androidx.compose.ui.e_2
import androidx.compose.ui.layout.b_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.raltetia.core.ui.a_2
import com.raltetia.core.ui.c_2
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktSdkContract
import e4.t_2
import l0.g3_2
import l0.m_2
import l0.p_2
import l0.q0_2
import l0.r1_2
import l0.r3_2
import p1.i0_2
import p1.r0_2
import se.d_2
import t1.v_2
import ve.y_2

internal class RoktScreenContent(
    private val modifier: e_2,
    private val navController: t_2,
    private val viewState: r3_2<c_2<RoktSdkContract.SdkViewState>>,
    private val viewModel: RoktViewModel,
    private val closePlacement: r1_2<Boolean>,
) : Function2<m_2, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: m_2,
        changed: Int,
    ) {
        // When this check fails, the else branch calls composer.B() and nothing below runs on that
        // pass, neither the effects nor RoktPlacement.
        if ((changed and 0xb) != 2 || !composer.u()) {
            if (p_2.J()) {
                p_2.S(
                    -28140364,
                    changed,
                    -1,
                    "com.raltetia.roktsdk.ui.RoktScreen.<anonymous>.<anonymous> (RoktScreen.kt:263)",
                )
            }
            // The cast throws ClassCastException for any other c_2 subtype, so this content is
            // only valid once viewState holds c_2.d_2.
            val data = (viewState.value as c_2.d_2<RoktSdkContract.SdkViewState>).a
            // The ui model is remembered per hash of the current ui model
            val uiModelChanged = composer.T(data.uiModel.hashCode())
            var cachedUiModel = composer.f()
            // A changed hash result or the m_2.a.a() marker makes data.uiModel the stored value.
            // Otherwise the value stored earlier is cast and used below.
            if (uiModelChanged || cachedUiModel === m_2.a.a()) {
                cachedUiModel = data.uiModel
                composer.L(cachedUiModel)
            }
            val uiModel = cachedUiModel as ve.r1_2

            // Track whether any interaction has occurred in the main placement
            var interactedState = composer.f()
            // Each flag is created only when the marker comes back, so later passes reuse the same
            // flag object and its value.
            if (interactedState === m_2.a.a()) {
                interactedState = g3_2.h(false, null, 2, null)
                composer.L(interactedState)
            }
            val isInteracted = interactedState as r1_2<Boolean>

            var interactiveState = composer.f()
            if (interactiveState === m_2.a.a()) {
                interactiveState = g3_2.h(false, null, 2, null)
                composer.L(interactiveState)
            }
            val isInteractive = interactiveState as r1_2<Boolean>
            q0_2.f(
                Unit,
                observeEventsEffect(viewModel),
                composer,
                70,
            )
            val view: View = composer.y(AndroidCompositionLocals_androidKt.i())
            val roktSdkConfig: d_2 =
                Rokt.roktImplementation.appProvider.roktSdkConfig
            composer.e(-275629351)
            // The group opened by composer.e just above is closed by composer.Q in both cases,
            // whether or not launchBoundingBox is added.
            if (roktSdkConfig.d("mobile-sdk-use-bounding-box")) {
                q0_2.f(
                    Unit,
                    launchBoundingBox(view, viewModel),
                    composer,
                    70,
                )
            }
            composer.Q()

            val tapHandlerChanged = composer.T(isInteracted)
            var tapHandler = composer.f()
            // The handler is rebuilt only when the isInteracted check reports a change or nothing
            // is stored yet.
            if (tapHandlerChanged || tapHandler === m_2.a.a()) {
                val onPointerInput: suspend i0_2.() -> Unit = {
                    interceptTap(onTap = { isInteracted.value = true })
                }
                tapHandler = onPointerInput
                composer.L(tapHandler)
            }

            val positionHandlerChanged = composer.T(isInteractive)
            var positionHandler = composer.f()
            if (positionHandlerChanged || positionHandler === m_2.a.a()) {
                // The v_2 argument is ignored. Only the first call moves the flag from false to
                // true.
                val onPositioned: (v_2) -> Unit = {
                    isInteractive.value = true
                }
                positionHandler = onPositioned
                composer.L(positionHandler)
            }
            // The tap handler goes innermost under r0_2.d, then o_2.d with the w_2.a lambda, then
            // b_2.a with the position handler, and the caller's modifier is joined last.
            val composedModifier =
                b_2.a(
                    o_2.d(
                        r0_2.d(e_2.a_5, Unit, tapHandler as suspend i0_2.() -> Unit),
                        false,
                        { w_2.a(this, false) },
                        1,
                        null,
                    ),
                    positionHandler as (v_2) -> Unit,
                ).d(modifier)

            RoktPlacement(
                uiModel,
                data.componentState,
                closePlacement.value,
                navController,
                composedModifier,
                {
                    viewModel.setEvent(it)
                },
                composer,
                y_2.h shl 3 or 0x1008,
                0,
            )
            composer.e(-275626490)
            // No code here sets isInteractive back to false, so once it turns true this block runs
            // on every later pass.
            if (isInteractive.value) {
                q0_2.f(
                    Unit,
                    {
                        viewModel.setEvent(a_2.p_2)
                    },
                    composer,
                    70,
                )
            }
            composer.Q()
            // Unlike the block above, this effect has no composer.e and composer.Q pair around it.
            if (isInteracted.value) {
                q0_2.f(
                    Unit,
                    {
                        viewModel.setEvent(a_2.g_2)
                    },
                    composer,
                    70,
                )
            }
            if (p_2.J()) {
                p_2.R()
            }
        } else {
            composer.B()
        }
    }
}
