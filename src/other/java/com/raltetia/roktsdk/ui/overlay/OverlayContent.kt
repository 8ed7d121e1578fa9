/*
 * Builds the composable body of an overlay activity: it creates a RoktSdkComponent, obtains a
 * RoktViewModel through that component's view model factory, and renders OverlayScreen from the
 * view model's state. Input flows one way, as events sent through viewModel.setEvent, and output
 * comes back two ways: as viewState, which drives what is drawn, and as viewModel.effect, whose
 * values close the activity or open URLs. Results of opening a URL are turned back into events for
 * the same view model. Nothing is drawn until the view state is a c_2.d_2 holding a p0_2 ui model.
 */
package com.raltetia.roktsdk.ui.overlay

import a2.o_2
import a2.w_2
import a4.f_2
import android.content.ActivityNotFoundException
import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.lifecycle.h_2
import androidx.lifecycle.l0_2
import com.raltetia.core.ui.a_2
import com.raltetia.core.ui.c_2
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktSdkContract
import com.raltetia.roktsdk.RoktSdkContract.Effect.ClosePlacement
import com.raltetia.roktsdk.RoktSdkContract.Effect.OpenUrlExternal
import com.raltetia.roktsdk.RoktSdkContract.Effect.OpenUrlInternal
import com.raltetia.roktsdk.di.DaggerRoktSdkComponent
import com.raltetia.roktsdk.di.LocalSdkProvider
import com.raltetia.roktsdk.di.RoktSdkComponent
import com.raltetia.roktsdk.di.application.LocalAppProvider
import com.raltetia.roktsdk.ui.RoktViewModel
import e4.a0_2
import f4.j_2
import ie.e_2
import l0.m_2
import l0.q0_2
import l0.r3_2
import l0.x_2
import le.k_2
import le.s_2
import ve.p0_2
import ve.y_2
import xe.b_2

/**
 * A Function2 over (m_2, Int) that holds the partner data, plugin id, execute id and owning
 * OverlayActivity, so that each invoke can build the SDK graph from them and finish the activity
 * on a close effect.
 */
@Suppress("LongMethod")
private class OverlayContent(
    private val partnerDataInfo: PartnerDataInfo,
    private val pluginId: String,
    private val executeId: String,
    private val activity: OverlayActivity
) : Function2<m_2, Int, Unit> {
    /**
     * When the Int flags masked with 0xB equal 2 and composer.u() is true, only composer.B() runs
     * and none of the body below is built; every nested lambda repeats this same check on its own
     * flags.
     */
    override fun invoke(composer: m_2, int: Int) {
        if ((int and 0x0000000B) == 2 && composer.u()) {
            composer.B()
        } else {
            // The same appProvider also supplies the temp execute lifecycle passed to the factory,
            // and it is read again from Rokt.roktImplementation when the providers are set up
            // below.
            val app = Rokt.roktImplementation.appProvider
            // The SDK component is created once and kept across recompositions
            var rememberedComponent = composer.f()
            // m_2.a.a() is the value compared against to tell that nothing has been stored yet, so
            // the Dagger factory runs only when that value comes back, and L stores the result for
            // later passes.
            if (rememberedComponent == m_2.a.a()) {
                rememberedComponent = DaggerRoktSdkComponent.factory()
                    .create(
                        app,
                        partnerDataInfo,
                        pluginId,
                        executeId,
                        app.applicationStateRepository.getTempExecuteLifecycle(
                            partnerDataInfo.timeStampedViewName.orEmpty()
                        )
                    )
                composer.L(rememberedComponent)
            }
            // The stored value is cast without a check, so anything other than a RoktSdkComponent
            // held in this slot would throw ClassCastException here.
            val roktSdkComponent: RoktSdkComponent = rememberedComponent as RoktSdkComponent
            s_2.a(
                roktSdkComponent.viewModelFactory,
                t0.c_2.b(composer, -1149047080, true) { composer: m_2, int: Int ->
                    if ((int and 0x0000000B) == 2 && composer.u()) {
                        composer.B()
                    } else if (a4.a_2.a_5.a(composer, a4.a_2.c) != null) {
                        // Obtains the view model through the SDK's view model factory
                        composer.e(145983353)
                        val factory = s_2.b(composer, 0)
                        composer.e(419377738)
                        // A missing owner is not tolerated: the IllegalStateException below stops
                        // composition instead of falling back to a default store.
                        val owner = a4.a_2.a_5.a(composer, 6)
                            ?: throw IllegalStateException(
                                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                            )
                        // Registers one initializer for RoktViewModel that hands the class and the
                        // extras, converted by l0_2.b, to the factory obtained from s_2.b, so the
                        // view model's dependencies come from the SDK graph.
                        val initializers = z3.c_2()
                        initializers.a(RoktViewModel::class) { extras: z3.a_2 ->
                            factory.a(RoktViewModel::class.java, l0_2.b(extras))
                        }
                        // Creation extras come from the owner when it is an h_2 and otherwise from
                        // z3.a_2.a_3.b, and the result is cast to RoktViewModel, which throws if
                        // another type comes back.
                        val viewModel: RoktViewModel = f_2.c(
                            RoktViewModel::class,
                            owner,
                            null,
                            initializers.b(),
                            if (owner is h_2) owner.defaultViewModelCreationExtras else z3.a_2.a_3.b,
                            composer,
                            0,
                            0
                        ) as RoktViewModel
                        // Each e(...) call above is matched by one Q() here; adding or removing
                        // either side leaves the counts unequal.
                        composer.Q()
                        composer.Q()
                        // Results come back through the two callbacks: a Boolean is wrapped as
                        // a_2.d_2 and an a_2.u_2 error is passed to setEvent unchanged, so the
                        // view model sees both outcomes.
                        val customTabLauncher: b.h_2<e_2, Boolean> =
                            ie.a_2.b(
                                { success: Boolean -> viewModel.setEvent(a_2.d_2(success)) },
                                { urlError: a_2.u_2 -> viewModel.setEvent(urlError) },
                                composer,
                                0
                            )
                        // This context is captured by the effect handler below and is the one
                        // handed to we.d_2.c for external URLs.
                        val context: Context = composer.y(AndroidCompositionLocals_androidKt.g())
                        // A null partnerAppConfigMode passes null to ie.a_2.a rather than skipping
                        // the call.
                        val isSystemInDarkTheme =
                            ie.a_2.a(partnerDataInfo.partnerAppConfigMode?.a(), composer, 0)

                        // Keyed on isSystemInDarkTheme, the block tells the view model the current
                        // value through a_2.j_2, for example sending j_2(true) when the value is
                        // true.
                        q0_2.f(
                            isSystemInDarkTheme,
                            {
                                viewModel.setEvent(a_2.j_2(isSystemInDarkTheme))
                            },
                            composer,
                            64
                        )

                        // Keyed on viewModel.effect itself, the block below is handed effect
                        // values; the flag 72 and the key are passed to q0_2.f unchanged.
                        q0_2.f(
                            viewModel.effect,
                            {
                                ak.h_2.i(
                                    ak.h_2.w(viewModel.effect) {
                                        when (val effect = it) {
                                            // ClosePlacement ends the whole overlay by finishing
                                            // the host activity rather than hiding a single view.
                                            ClosePlacement -> {
                                                activity.finish()
                                            }

                                            is OpenUrlExternal -> {
                                                // On success the view model gets a_2.v_2 with
                                                // effect.moveToNextOffer; on failure the received
                                                // error is rebuilt through a_2.u_2.b with that same
                                                // moveToNextOffer and true before it is sent.
                                                we.d_2.c(
                                                    context,
                                                    effect.url,
                                                    {
                                                        viewModel.setEvent(a_2.v_2(effect.moveToNextOffer))
                                                    },
                                                    { error: a_2.u_2 ->
                                                        viewModel.setEvent(
                                                            a_2.u_2.b(
                                                                error,
                                                                null,
                                                                effect.moveToNextOffer,
                                                                true,
                                                                1,
                                                                null
                                                            ),
                                                        )
                                                    }
                                                )
                                            }

                                            is OpenUrlInternal -> {
                                                // Only ActivityNotFoundException is caught here; it
                                                // becomes an a_2.u_2 carrying the exception,
                                                // effect.moveToNextOffer and false, unlike the
                                                // external branch, which passes true.
                                                try {
                                                    customTabLauncher.a(
                                                        e_2(
                                                            effect.url,
                                                            effect.moveToNextOffer,
                                                        ),
                                                    )
                                                } catch (exception: ActivityNotFoundException) {
                                                    viewModel.setEvent(
                                                        a_2.u_2(
                                                            exception,
                                                            effect.moveToNextOffer,
                                                            false,
                                                            4,
                                                            null
                                                        ),
                                                    )
                                                }
                                            }

                                            else -> {}
                                        }
                                    }
                                )
                            },
                            composer,
                            72
                        )

                        q0_2.f(
                            isSystemInDarkTheme,
                            {
                                viewModel.setEvent(a_2.j_2(isSystemInDarkTheme))
                            },
                            composer,
                            64
                        )

                        q0_2.f(
                            viewModel.effect,
                            {
                                ak.h_2.i(
                                    ak.h_2.w(viewModel.effect) {
                                        when (val effect = it) {
                                            ClosePlacement -> {
                                                activity.finish()
                                            }

                                            is OpenUrlExternal -> {
                                                we.d_2.c(
                                                    context,
                                                    effect.url,
                                                    {
                                                        viewModel.setEvent(a_2.v_2(effect.moveToNextOffer))
                                                    },
                                                    { error: a_2.u_2 ->
                                                        viewModel.setEvent(
                                                            a_2.u_2.b(
                                                                error,
                                                                null,
                                                                effect.moveToNextOffer,
                                                                true,
                                                                1,
                                                                null
                                                            ),
                                                        )
                                                    }
                                                )
                                            }

                                            is OpenUrlInternal -> {
                                                try {
                                                    customTabLauncher.a(
                                                        e_2(
                                                            effect.url,
                                                            effect.moveToNextOffer,
                                                        ),
                                                    )
                                                } catch (exception: ActivityNotFoundException) {
                                                    viewModel.setEvent(
                                                        a_2.u_2(
                                                            exception,
                                                            effect.moveToNextOffer,
                                                            false,
                                                            4,
                                                            null
                                                        ),
                                                    )
                                                }
                                            }

                                            else -> {}
                                        }
                                    }
                                )
                            },
                            composer,
                            72
                        )

                        // The view state is read through value on each pass, and every branch
                        // below depends on which c_2 variant it holds.
                        val viewState: r3_2<c_2<RoktSdkContract.SdkViewState>> =
                            x3.a_2.b(viewModel.viewState, null, null, null, composer, 8, 7)
                        // The nav controller is created with an empty array and passed straight
                        // into OverlayScreen.
                        val navController = j_2.e(arrayOf<a0_2>(), composer, 8)
                        // Any c_2 variant other than c_2.d_2 draws nothing and sends neither of
                        // the Unit-keyed events below.
                        if (viewState.value is c_2.d_2<*>) {
                            @Suppress("UNCHECKED_CAST")
                            val state =
                                (viewState.value as c_2.d_2<RoktSdkContract.SdkViewState>).a()
                            // A ui model that is not a p0_2 is ignored as well, so both the
                            // providers and the a_2.h_2.a event depend on this type check.
                            if (state.uiModel is p0_2) {
                                // Supplies the app provider to three entries, the SDK component,
                                // the plugin id, the font store and the image loader to the
                                // content below; the font store is cast to we.e_2, so any other
                                // type throws here.
                                x_2.b(
                                    arrayOf(
                                        LocalAppProvider.d(Rokt.roktImplementation.appProvider),
                                        b_2.a().d(Rokt.roktImplementation.appProvider),
                                        k_2.a().d(Rokt.roktImplementation.appProvider),
                                        LocalSdkProvider.d(roktSdkComponent),
                                        k_2.b().d(pluginId),
                                        le.b_2.a().d(viewModel.fontFamilyStore as we.e_2),
                                        ue.b_2.a().d(Rokt.roktImplementation.imageLoader),
                                    ),
                                    t0.c_2.b(composer, -691322134, true) { composer: m_2, int: Int ->
                                        if ((int and 0x0000000B) == 2 && composer.u()) {
                                            composer.B()
                                        } else {
                                            // Keyed on Unit, so the key never changes between
                                            // passes; the block sends a_2.q_2.a to the view model.
                                            q0_2.f(
                                                Unit,
                                                {
                                                    viewModel.setEvent(a_2.q_2.a)
                                                },
                                                composer,
                                                70
                                            )

                                            // The ui model is kept until its hash code changes
                                            val hashCode: Any = state.uiModel.hashCode()
                                            // Example: if a new uiModel instance arrives whose
                                            // hashCode equals the previous one, T returns false
                                            // and the slot is not empty, so the earlier instance
                                            // is kept and OverlayScreen keeps drawing it.
                                            val hashCodeChanged = composer.T(hashCode)
                                            var rememberedUiModel = composer.f()
                                            if (hashCodeChanged || rememberedUiModel == m_2.a.a()) {
                                                // guarding with if statement above but doing this
                                                // as suppressed cast warnings else
                                                rememberedUiModel = state.uiModel as p0_2
                                                composer.L(rememberedUiModel)
                                            }
                                            // This cast cannot fail in practice, because the only
                                            // value stored in the slot above is a p0_2.
                                            val uiModel = rememberedUiModel as p0_2

                                            // Events raised by the screen go straight to
                                            // viewModel.setEvent, so the screen itself holds no
                                            // handling logic; componentState comes from the same
                                            // state object as uiModel.
                                            OverlayScreen(
                                                uiModel,
                                                state.componentState,
                                                { updatedState: a_2 ->
                                                    viewModel.setEvent(updatedState)
                                                },
                                                navController,
                                                androidx.compose.animation.a_2.b(
                                                    o_2.d(
                                                        androidx.compose.ui.e_2.a_5,
                                                        false,
                                                        { properties: a2.y_2 -> w_2.a(properties, false) },
                                                        1,
                                                        null
                                                    ),
                                                    null,
                                                    null,
                                                    3,
                                                    null
                                                ),
                                                composer,
                                                p0_2.p or 0x1000 or (y_2.h shl 3),
                                                0
                                            )
                                        }
                                    },
                                    composer,
                                    0x00000038
                                )

                                // This Unit-keyed block sits outside the provider content but
                                // inside the p0_2 check; it sends a_2.h_2.a to the view model.
                                q0_2.f(
                                    Unit,
                                    {
                                        viewModel.setEvent(a_2.h_2.a)
                                    },
                                    composer,
                                    70
                                )
                            }
                        }
                    }
                },
                composer,
                0x00000038
            )
        }
    }
}
