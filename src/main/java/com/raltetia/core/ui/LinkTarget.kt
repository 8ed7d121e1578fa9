/*
 * Carried by UiEvent.UrlSelected and UiEvent.Page to say where a link opens.
 */
package com.raltetia.core.ui

/**
 * Where a link opens: in a custom tab, in an outside browser, or handed back to the partner app.
 */
enum class LinkTarget {
    Internal,
    External,
    Passthrough,
}
