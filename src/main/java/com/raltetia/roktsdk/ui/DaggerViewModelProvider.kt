package com.raltetia.roktsdk.ui

import androidx.lifecycle.l0_2
import androidx.lifecycle.s0_2
import le.r_2
import z3.a_2

class DaggerViewModelProvider(
    private val factory: r_2,
) : Function1<a_2, s0_2> {
    /**
     * Always builds RoktViewModel, whatever class the caller asked for. The extras go through
     * l0_2.b first.
     */
    override fun invoke(extras: a_2): s0_2 =
        factory.a(
            RoktViewModel::class.java,
            l0_2
                .b(extras),
        )
}
