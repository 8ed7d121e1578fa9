package com.raltetia.roktsdk.ui.bottomsheet

import aj.n0_2
import f0.a_2
import i0.h_2
import kotlin.jvm.internal.u_2
import l0.m_2
import mj.p_2
import t0.c_2

/** @suppress */
@Suppress("FunctionNaming", "UNCHECKED_CAST")
internal object `ComposableSingletons$BottomSheetWrapperKt` {
    /**
     * The key -1912302374 must match the key in the S call inside EmptyContent.
     */
    internal val lambda_1: p_2<m_2, Int, n0_2> = c_2.c(
        -1912302374,
        false,
        EmptyContent
    ) as p_2<m_2, Int, n0_2>

    /**
     * The key -235936862 must match the key in the S call inside CloseIcon.
     */
    internal val lambda_2: p_2<m_2, Int, n0_2> = c_2.c(
        -235936862,
        false,
        CloseIcon
    ) as p_2<m_2, Int, n0_2>

    private object EmptyContent : u_2<n0_2>(2), p_2<m_2, Int, n0_2> {
        override fun invoke(composer: m_2, changed: Int): n0_2 {
            // Skips the group when nothing changed and the composer allows skipping.
            if ((changed and 0xb) == 2 && composer.u()) {
                composer.B()
            } else {
                if (l0.p_2.J()) {
                    l0.p_2.S(
                        -1912302374,
                        changed,
                        -1,
                        "com.raltetia.roktsdk.ui.bottomsheet.ComposableSingletons\$BottomSheetWrapperKt.lambda-1.<anonymous> (BottomSheetWrapper.kt:82)"
                    )
                }
                if (l0.p_2.J()) {
                    l0.p_2.R()
                }
            }
            return n0_2.a
        }
    }

    /**
     * Same skip rule as EmptyContent: the h_2.b call is reached only when the group is not
     * skipped.
     */
    private object CloseIcon : u_2<n0_2>(2), p_2<m_2, Int, n0_2> {
        override fun invoke(composer: m_2, changed: Int): n0_2 {
            if ((changed and 0xb) == 2 && composer.u()) {
                composer.B()
            } else {
                if (l0.p_2.J()) {
                    l0.p_2.S(
                        -235936862,
                        changed,
                        -1,
                        "com.raltetia.roktsdk.ui.bottomsheet.ComposableSingletons\$BottomSheetWrapperKt.lambda-2.<anonymous> (BottomSheetWrapper.kt:149)"
                    )
                }
                h_2.b(
                    g0.a_2.a(a_2.a),
                    "",
                    null,
                    0L,
                    composer,
                    48,
                    12
                )
                // R closes the S call above, and only after h_2.b has run, so the icon call sits
                // between the pair.
                if (l0.p_2.J()) {
                    l0.p_2.R()
                }
            }
            return n0_2.a
        }
    }
}
