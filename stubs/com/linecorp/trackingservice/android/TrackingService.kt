// Stand-in for LINE's TrackingService SDK, which no registry serves: it keeps the ids and, for
// each logged event, the name, the params and the ids current at that moment, and logs it.
package com.linecorp.trackingservice.android

import android.util.Log

object TrackingService {
    data class Event(val name: String?, val params: Map<String, String>, val mid: String?, val userId: String?)

    @JvmStatic
    var mid: String? = null
        private set

    @JvmStatic
    var userId: String? = null
        private set

    @JvmStatic
    val events: MutableList<Event> = mutableListOf()

    @JvmStatic
    fun setMID(mid: String?) {
        this.mid = mid
    }

    @JvmStatic
    fun clearMID() {
        mid = null
    }

    @JvmStatic
    fun setUserID(userId: String?) {
        this.userId = userId
    }

    @JvmStatic
    fun clearUserID() {
        userId = null
    }

    @JvmStatic
    fun logEvent(name: String?, params: Map<String, String>) {
        Log.i("TrackingService", "event $name $params")
        events.add(Event(name, params.toMap(), mid, userId))
    }
}
