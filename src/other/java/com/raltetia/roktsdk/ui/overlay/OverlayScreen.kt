/*
 * Draws the overlay screen by calling its composer directly. Three Boolean holders are kept in
 * composer slots, and callbacks are built that set them. uiModel, the window size and breakpoint
 * from state, onClose and a per-item lambda drawing DistributionComponent are passed to j_2.a. A
 * touch sets isInteracted, and the first onPlaced call sets isInteractive; once either flag is
 * true, each pass hands the matching effect to q0_2.f, and that effect sends one event through
 * onEventSent. onBack sends a_2.e_2.a until onClose has set isClosedByBackdrop. At the end the
 * function registers itself to re-run with the same arguments.
 */
package com.raltetia.roktsdk.ui.overlay

import aj.n0_2
import aj.x_2
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import androidx.compose.ui.e_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import bj.s_2
import com.raltetia.core.ui.a_2
import com.raltetia.roktsdk.ui.DistributionComponent_S8JMNoI
import com.raltetia.roktsdk.ui.RoktSdkState
import com.raltetia.roktsdk.ui.rememberRoktSdkState_alPZsVE
import e4.t_2
import ie.b_2
import kotlin.jvm.internal.u_2
import l0.g3_2
import l0.i2_2
import l0.m_2
import l0.p_2
import l0.q0_2
import l0.r1_2
import l0.u2_2
import mj.l_2
import mj.r_2
import p1.k0_2
import t0.c_2
import t1.v_2
import te.j_2
import ve.p0_2
import ve.y_2
import ve.z_2
import we.d_2

/** @suppress */
@Suppress("FunctionNaming", "LongMethod", "UNCHECKED_CAST")
fun OverlayScreen(
    uiModel: p0_2,
    componentState: y_2,
    onEventSent: l_2<in a_2, n0_2>,
    navController: t_2,
    modifier: e_2?,
    parentComposer: m_2,
    changed: Int,
    defaults: Int
) {
    // The key 43356776 must also be used in the S call below and in the R pairing.
    val composer = parentComposer.q(43356776)
    // Bit 0x10 of the defaults mask marks an omitted modifier.
    val actualModifier = if ((defaults and 0x10) != 0) e_2.a_5 else modifier
    if (p_2.J()) {
        p_2.S(43356776, changed, -1, "com.raltetia.roktsdk.ui.overlay.OverlayScreen (OverlayActivity.kt:255)")
    }
    val composerCompanion = m_2.a

    // Each of the three flags starts as false. It is stored on the first pass, when f() returns
    // the companion's a() marker, and read back on later passes.
    var isInteractedSlot = composer.f()
    if (isInteractedSlot === composerCompanion.a()) {
        isInteractedSlot = g3_2.h(false, null, 2, null)
        composer.L(isInteractedSlot)
    }
    // The stored object is cast back to r1_2<Boolean>; the callbacks and checks below read and
    // write its value, so the flag survives later passes.
    val isInteracted = isInteractedSlot as r1_2<Boolean>

    // f() takes no key, so each read depends on its position: reordering, adding or removing one
    // of these slot blocks shifts what every later read gets.
    var isInteractiveSlot = composer.f()
    if (isInteractiveSlot === composerCompanion.a()) {
        isInteractiveSlot = g3_2.h(false, null, 2, null)
        composer.L(isInteractiveSlot)
    }
    val isInteractive = isInteractiveSlot as r1_2<Boolean>

    var isClosedByBackdropSlot = composer.f()
    if (isClosedByBackdropSlot === composerCompanion.a()) {
        isClosedByBackdropSlot = g3_2.h(false, null, 2, null)
        composer.L(isClosedByBackdropSlot)
    }
    val isClosedByBackdrop = isClosedByBackdropSlot as r1_2<Boolean>

    // state supplies the window size and breakpoint read below, both for j_2.a and inside each
    // item.
    val state: RoktSdkState = rememberRoktSdkState_alPZsVE(
        b_2.b(d_2.a(composer.y(AndroidCompositionLocals_androidKt.g())), composer, 8),
        b_2.a(
            d_2.a(composer.y(AndroidCompositionLocals_androidKt.g())),
            s_2.D0(componentState.a().values),
            composer,
            72
        ),
        null,
        navController,
        composer,
        4096,
        4
    )

    // Back presses send an event unless the backdrop has already closed the overlay.
    val backChanged = composer.T(isClosedByBackdrop) or composer.T(onEventSent)
    // Rebuilt whenever isClosedByBackdrop or onEventSent changes, so the handler never calls a
    // stale onEventSent.
    var onBack = composer.f()
    if (backChanged || onBack === composerCompanion.a()) {
        onBack = object : u_2<n0_2>(0), mj.a_2<n0_2> {
            override fun invoke(): n0_2 {
                // The flag is read when onBack runs, not when it is built, so a later onClose
                // silences even an onBack built before it.
                if (!isClosedByBackdrop.value) {
                    onEventSent.invoke(a_2.e_2.a)
                }
                return n0_2.a
            }
        }
        composer.L(onBack)
    }
    // b.d_2.a gets a fresh or stored onBack on every pass; the choice to send is made inside
    // onBack, not here.
    b.d_2.a(true, onBack as mj.a_2<n0_2>, composer, 6, 0)

    val touchChanged = composer.T(isInteracted)
    var onTouchEvent = composer.f()
    if (touchChanged || onTouchEvent === composerCompanion.a()) {
        // Rebuilt if isInteracted changes. Any touch sets the flag, which then starts
        // InteractedEffect below.
        onTouchEvent = object : u_2<Boolean>(1), l_2<MotionEvent, Boolean> {
            override fun invoke(event: MotionEvent): Boolean {
                // Each touch writes true again; only the first change from false matters to the
                // isInteracted check below.
                isInteracted.value = true
                // The touch is observed only, never consumed.
                return false
            }
        }
        composer.L(onTouchEvent)
    }
    // Built on actualModifier, so the caller's modifier, or e_2.a_5 when it was omitted, stays
    // beneath both callbacks.
    val touchModifier = k0_2.b(actualModifier, null, onTouchEvent as l_2<MotionEvent, Boolean>, 1, null)

    // The first reported placement sets isInteractive, which starts InteractiveEffect below.
    val placedChanged = composer.T(isInteractive)
    var onPlaced = composer.f()
    if (placedChanged || onPlaced === composerCompanion.a()) {
        onPlaced = object : u_2<n0_2>(1), l_2<v_2, n0_2> {
            override fun invoke(coordinates: v_2): n0_2 {
                // Every call writes true; the holder starts false, so the isInteractive block
                // below is skipped until the first call.
                isInteractive.value = true
                return n0_2.a
            }
        }
        composer.L(onPlaced)
    }
    // The touch callback is applied to actualModifier first, then the placement callback wraps it.
    val layoutRequestModifier = androidx.compose.ui.layout.b_2.a(touchModifier, onPlaced as l_2<v_2, n0_2>)

    val windowSize = state.getWindowSize_MYxV2XQ()
    val breakpoint = state.breakpoint

    // After this runs, back presses stop sending an event.
    val closeChanged = composer.T(isClosedByBackdrop)
    var onClose = composer.f()
    if (closeChanged || onClose === composerCompanion.a()) {
        onClose = object : u_2<n0_2>(0), mj.a_2<n0_2> {
            override fun invoke(): n0_2 {
                // Nothing in this function sets it back to false, so the silence lasts as long as
                // the stored holder does.
                isClosedByBackdrop.value = true
                return n0_2.a
            }
        }
        composer.L(onClose)
    }

    // Unlike the callbacks above, itemContent is not stored in a slot and is built anew on every
    // pass; c_2.b gets it with the same key as its inner p_2.S call.
    val itemContent = object : u_2<n0_2>(4), r_2<z_2, e_2, m_2, Int, n0_2> {
        override fun invoke(item: z_2, childModifier: e_2, itemComposer: m_2, itemChanged: Int): n0_2 {
            if (p_2.J()) {
                p_2.S(
                    -355962698,
                    itemChanged,
                    -1,
                    "com.raltetia.roktsdk.ui.overlay.OverlayScreen.<anonymous> (OverlayActivity.kt:293)"
                )
            }
            // Window size and breakpoint are read from state again for each item instead of
            // reusing the outer values.
            val itemWindowSize = state.getWindowSize_MYxV2XQ()
            val itemBreakpoint = state.breakpoint
            // Each mask moves one field of changed or itemChanged into its own slot. For example,
            // changed = 0x10 becomes 0x2000 under 0xe000, and itemChanged = 0x10 becomes 0x80000
            // under 0x380000.
            val stableFlags = (y_2.h shl 12) or 8
            // For changed = 0x10 and itemChanged = 0x10 the last flag argument is stableFlags or
            // 0x2000 or 0x80000, since 0x2000 and 0x70000 is 0.
            DistributionComponent_S8JMNoI(
                item,
                itemWindowSize,
                itemBreakpoint,
                state,
                componentState,
                onEventSent,
                childModifier,
                itemComposer,
                stableFlags or (0xe000 and (changed shl 9)) or (0x70000 and (changed shl 9)) or
                    ((itemChanged shl 15) and 0x380000),
                0
            )
            // Pairs with the p_2.S call at the top of this lambda; both depend on p_2.J().
            if (p_2.J()) {
                p_2.R()
            }
            return n0_2.a
        }
    }
    val content = c_2.b(composer, -355962698, true, itemContent)
    // (changed and 0xe) keeps the low field as it is. The two shifted masks move changed bits 0x70
    // to 0x380 and bits 0x380 to 0x1c00. For example, changed = 0x30 gives 0x180.
    val flags = 0x180000 or p0_2.p or (changed and 0xe) or (y_2.h shl 6)
    val shiftedChanged = changed shl 3
    // For changed = 0x30 the flag argument is 0x180000 or p0_2.p or (y_2.h shl 6) or 0x180, since
    // 0x30 and 0xe is 0 and 0x180 and 0x1c00 is 0.
    j_2.a(
        uiModel,
        windowSize,
        componentState,
        onEventSent,
        breakpoint,
        onClose as mj.a_2<n0_2>,
        content as r_2<z_2, e_2, m_2, Int, n0_2>,
        layoutRequestModifier,
        composer,
        flags or (shiftedChanged and 0x380) or (shiftedChanged and 0x1c00),
        0
    )

    // e(-1062284591) and Q() bracket the conditional effect and must stay paired around it.
    composer.e(-1062284591)
    // Read on every pass, so the effect is handed to q0_2.f only in passes after onPlaced has set
    // the flag.
    if (isInteractive.value) {
        // The key is the constant n0_2.a. Only a new onEventSent rebuilds the effect object.
        val effectKey = n0_2.a
        val eventChanged = composer.T(onEventSent)
        var effect = composer.f()
        if (eventChanged || effect === composerCompanion.a()) {
            effect = InteractiveEffect(onEventSent, null)
            composer.L(effect)
        }
        q0_2.f(effectKey, effect as mj.p_2<xj.n0_2, ej.d_2<in n0_2>, Any?>, composer, 70)
    }
    composer.Q()

    // Reached only after a touch has set isInteracted.
    if (isInteracted.value) {
        // Same steps as the isInteractive block, with InteractedEffect in place of
        // InteractiveEffect.
        val effectKey = n0_2.a
        val eventChanged = composer.T(onEventSent)
        var effect = composer.f()
        if (eventChanged || effect === composerCompanion.a()) {
            effect = InteractedEffect(onEventSent, null)
            composer.L(effect)
        }
        q0_2.f(effectKey, effect as mj.p_2<xj.n0_2, ej.d_2<in n0_2>, Any?>, composer, 70)
    }

    // Pairs with the p_2.S call at the start of OverlayScreen, under the same p_2.J() test.
    if (p_2.J()) {
        p_2.R()
    }
    // A null scope means no restart lambda is registered.
    val scope: u2_2? = composer.A()
    // Re-runs this screen with the same arguments when the group recomposes.
    scope?.a(object : u_2<n0_2>(2), mj.p_2<m_2, Int, n0_2> {
        override fun invoke(restartComposer: m_2, changedFlags: Int): n0_2 {
            // changed or 1 sets bit 0 before the value goes to i2_2.a. actualModifier is passed as
            // given, and since defaults still has 0x10, an omitted modifier becomes e_2.a_5 again.
            OverlayScreen(
                uiModel,
                componentState,
                onEventSent,
                navController,
                actualModifier,
                restartComposer,
                i2_2.a(changed or 1),
                defaults
            )
            return n0_2.a
        }
    })
}

/**
 * Runs in a single step. label stays 0, so a_2.p_2.a is sent once per launch and nothing suspends.
 */
@Suppress("UNCHECKED_CAST")
private class InteractiveEffect(
    private val onEventSent: l_2<in a_2, n0_2>,
    completion: ej.d_2<Any?>?
) : kotlin.coroutines.jvm.internal.l_2(2, completion), mj.p_2<xj.n0_2, ej.d_2<in n0_2>, Any?> {
    var label = 0

    /**
     * Builds a copy with the new completion and the same onEventSent; value is ignored.
     */
    override fun create(value: Any?, completion: ej.d_2<*>): ej.d_2<n0_2> =
        InteractiveEffect(onEventSent, completion as ej.d_2<Any?>) as ej.d_2<n0_2>

    /**
     * Each invoke runs a fresh copy from create() at once, so repeated invokes never share a
     * label.
     */
    override fun invoke(scope: xj.n0_2, completion: ej.d_2<in n0_2>): Any? =
        (create(scope, completion) as InteractiveEffect).invokeSuspend(n0_2.a)

    override fun invokeSuspend(result: Any?): Any? {
        // Its result is not used.
        fj.b_2.e()
        // Any value other than 0 means resume came before invoke, which this class never allows.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        x_2.b(result)
        // onEventSent is called directly, on whatever thread runs invokeSuspend.
        onEventSent.invoke(a_2.p_2.a)
        return n0_2.a
    }
}

/**
 * Same shape as InteractiveEffect, but sends a_2.g_2.a.
 */
@Suppress("UNCHECKED_CAST")
private class InteractedEffect(
    private val onEventSent: l_2<in a_2, n0_2>,
    completion: ej.d_2<Any?>?
) : kotlin.coroutines.jvm.internal.l_2(2, completion), mj.p_2<xj.n0_2, ej.d_2<in n0_2>, Any?> {
    var label = 0

    override fun create(value: Any?, completion: ej.d_2<*>): ej.d_2<n0_2> =
        InteractedEffect(onEventSent, completion as ej.d_2<Any?>) as ej.d_2<n0_2>

    /**
     * As in InteractiveEffect, each invoke runs a fresh copy from create(), and the value passed
     * to create() is ignored.
     */
    override fun invoke(scope: xj.n0_2, completion: ej.d_2<in n0_2>): Any? =
        (create(scope, completion) as InteractedEffect).invokeSuspend(n0_2.a)

    override fun invokeSuspend(result: Any?): Any? {
        fj.b_2.e()
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        x_2.b(result)
        // The only step that differs from InteractiveEffect.
        onEventSent.invoke(a_2.g_2.a)
        return n0_2.a
    }
}

