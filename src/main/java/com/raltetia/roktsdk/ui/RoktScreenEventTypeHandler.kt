/*
 * Event-type callback that ignores every RoktEventType passed to it.
 */
package com.raltetia.roktsdk.ui

import com.raltetia.roktsdk.Rokt

internal object RoktScreenEventTypeHandler : (Rokt.RoktEventType) -> Unit { override fun invoke(eventType: Rokt.RoktEventType) {} }
