package com.raltetia.roktsdk.ui

/**
 * A shown placement that can be closed from outside, e.g. by Rokt.close().
 */
internal interface LayoutCloseHandler {
    fun closeLayout()
}
