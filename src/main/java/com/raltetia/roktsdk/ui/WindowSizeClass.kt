package com.raltetia.roktsdk.ui

/**
 * The window size as the distributions take it: a packed width and height (DpSize's packing).
 */
typealias WindowSizeClass = Long
