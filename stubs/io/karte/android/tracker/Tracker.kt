// Stand-in for KARTE's Tracker, which no registry serves: one tracker per app key, keeping the FCM
// token it was given and logging it.
package io.karte.android.tracker

import android.content.Context
import android.util.Log

class Tracker private constructor(val appKey: String) {
    var fcmToken: String? = null
        private set

    fun trackFcmToken(token: String) {
        Log.i("Tracker", "fcm token for $appKey: $token")
        fcmToken = token
    }

    companion object {
        private val trackers = mutableMapOf<String, Tracker>()

        @JvmStatic
        fun getInstance(context: Context, appKey: String): Tracker =
            trackers.getOrPut(appKey) { Tracker(appKey) }
    }
}
