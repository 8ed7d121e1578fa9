/*
 * Extensions on the androidx navigation controllers that empty the back stack and navigate without
 * throwing on an unknown route.
 */
package com.raltetia.core.navigation

import androidx.navigation.NavController
import androidx.navigation.NavHostController

/**
 * Pops every entry, the start destination included, so the next navigation starts a fresh stack.
 */
fun NavHostController.clearBackStack() {
    // popBackStack returns false once nothing is left to pop, which ends the loop.
    while (popBackStack()) Unit
}

/**
 * Navigates to [route] when the graph has a destination for it; an unknown route is ignored
 * instead of throwing.
 */
fun NavController.safeNavigate(route: String) {
    try {
        navigate(route)
    } catch (e: IllegalArgumentException) {
        Unit
    }
}
