package com.raltetia.roktsdk.ui

import p1.c_2
import p1.n_2
import p1.p_2
import p1.y_2
import p1.z_2

// Reports a tap whenever the first pointer is released, and keeps listening while the initial pointer is pressed
internal class InterceptTapBlock(
    private val pass: p_2,
    private val onTap: () -> Unit,
) {
    val block: suspend c_2.() -> Unit = {
        val down: z_2 = t.z_2.e(this, false, pass)
        var event: n_2 = h1(pass)
        while (true) {
            // Only the first change in the event is checked, so an empty c() would throw here.
            if (y_2.d(
                    event.c()[0].f(),
                    down.f(),
                ) &&
                !event.c()[0].i()
            ) {
                onTap()
            }
            // Keeps listening while any change matching down still has i() true, and waits for the
            // next event with the same pass.
            if (!event.c().any { y_2.d(it.f(), down.f()) && it.i() }) {
                break
            }
            event = h1(pass)
        }
    }
}
