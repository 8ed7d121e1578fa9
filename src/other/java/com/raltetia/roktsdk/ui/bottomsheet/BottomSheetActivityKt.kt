package com.raltetia.roktsdk.ui.bottomsheet

import aj.n0_2
import kotlin.jvm.internal.u_2
import l0.m_2
import mj.p_2
import t0.c_2

/** @suppress */
@Suppress("FunctionNaming", "UNCHECKED_CAST")
internal object `ComposableSingletons$BottomSheetActivityKt` {
    /**
     * Shared instance for this file. The key -1767776037 must match the key in the S call inside
     * EmptyContent.
     */
    internal val lambda_1: p_2<m_2, Int, n0_2> = c_2.c(
        -1767776037,
        false,
        EmptyContent
    ) as p_2<m_2, Int, n0_2>

    private object EmptyContent : u_2<n0_2>(2), p_2<m_2, Int, n0_2> {
        override fun invoke(composer: m_2, changed: Int): n0_2 {
            // Skips the group when nothing changed and the composer allows skipping.
            if ((changed and 0xb) == 2 && composer.u()) {
                composer.B()
            } else {
                if (l0.p_2.J()) {
                    l0.p_2.S(
                        -1767776037,
                        changed,
                        -1,
                        "com.raltetia.roktsdk.ui.bottomsheet.ComposableSingletons\$BottomSheetActivityKt.lambda-1.<anonymous> (BottomSheetActivity.kt:233)"
                    )
                }
                // S and R sit under the same J() check, so every opened call gets its matching
                // close.
                if (l0.p_2.J()) {
                    l0.p_2.R()
                }
            }
            return n0_2.a
        }
    }
}
