package com.raltetia.roktsdk.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * What a placement's distributions share: the window size, the breakpoint it falls in, a scope
 * for their animations and the navigation between offer pages.
 */
@Stable
class RoktSdkState(
    val windowSize: Long,
    val breakpoint: Int,
    val coroutineScope: CoroutineScope,
    val navController: NavHostController,
)

@Composable
fun rememberRoktSdkState(
    windowSize: Long,
    breakpoint: Int,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navController: NavHostController,
): RoktSdkState = remember(windowSize, breakpoint, coroutineScope, navController) {
    RoktSdkState(windowSize, breakpoint, coroutineScope, navController)
}
