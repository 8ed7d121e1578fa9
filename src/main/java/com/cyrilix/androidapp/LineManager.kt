/*
 * Exposes the tracking SDK's user-identity and event-logging calls to React Native JavaScript as a
 * native module. Each bridged method logs its input and forwards it to TrackingService, and
 * logEvent first flattens the JavaScript object into a string-to-string map.
 */
package com.cyrilix.androidapp

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.linecorp.trackingservice.android.TrackingService

class LineManager(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * JavaScript reaches these methods under the name returned here.
   */
  override fun getName(): String {
    return "LineManager"
  }

  init {
    Log.i("Line","construct")
  }

  @ReactMethod
  fun setMID(mid: String?) {
    Log.i("LineManager", "setMID = $mid")
    TrackingService.setMID(mid)
  }

  @ReactMethod
  fun clearMID() {
    Log.i("LineManager", "clearMID")
    TrackingService.clearMID()
  }

  @ReactMethod
  fun setUserId(userId: String?) {
    Log.i("LineManager", "setUserId = $userId")
    TrackingService.setUserID(userId)
  }

  @ReactMethod
  fun clearUserId() {
    Log.i("LineManager", "clearUserId")
    TrackingService.clearUserID()
  }

  @ReactMethod
  fun logEvent(eventName: String?, args: ReadableMap?) {
    // Any exception during conversion or sending is logged and swallowed, so the JavaScript caller
    // never sees a failure.
    runCatching {
      Log.i("LineManager", "logEvent = $args")
      val params = mutableMapOf<String, String>()
      if (args != null) {
        for ((key, value) in args.entryIterator) {
          // Numbers become whole-number strings by truncation, so 2.9 gives "2". Arrays join their
          // items with commas, so [1.5, "a"] gives "1,a". Nested maps are dropped from the params.
          when (value) {
            is ReadableArray -> {
              params[key] = value.toArrayList()
                .map { when(it) {
                  // Convert floating-point numbers to Int
                  is Double -> it.toInt()
                  is Float -> it.toInt()
                  else -> it
                } }
                .joinToString(",")
            }
            is ReadableMap -> {
              // Nested objects are skipped
            }
            is Double -> {
              params[key] = value.toInt().toString()
            }
            is Float -> {
              params[key] = value.toInt().toString()
            }
            else -> params[key] = value.toString()
          }
        }
      }
      Log.i("LineManager", "params = $params")
      // The event name is passed through unchanged, even when it is null.
      TrackingService.logEvent(eventName, params)
    }.onFailure { e ->
      Log.e("LineManager", "UnknownError: $e")
    }
  }
}
