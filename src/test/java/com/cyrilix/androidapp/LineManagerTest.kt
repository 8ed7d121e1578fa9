/*
 * Exercises LineManager, taken as the only native module LinePackage creates, against
 * TrackingService, whose static event list and identity fields each test reads back. Every test
 * starts from an empty event list, so one test's events never reach another's assertions.
 */
package com.cyrilix.androidapp

import org.robolectric.RuntimeEnvironment
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.linecorp.trackingservice.android.TrackingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LineManagerTest {
  private lateinit var lineManager: LineManager

  @Before
  fun setUp() {
    // The event list is shared static state; clearing it keeps single() and the empty-list
    // assertion below exact.
    TrackingService.events.clear()
    val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    // single() also asserts that the package registers exactly one native module.
    lineManager = LinePackage().createNativeModules(context).single() as LineManager
  }

  @Test
  fun identityIsSetAndCleared() {
    lineManager.setMID("mid-1")
    lineManager.setUserId("user-1")
    assertEquals("mid-1", TrackingService.mid)
    assertEquals("user-1", TrackingService.userId)

    lineManager.clearMID()
    lineManager.clearUserId()
    assertNull(TrackingService.mid)
    assertNull(TrackingService.userId)
  }

  /** A map as React Native's bridge hands it: like ReadableNativeMap, toHashMap() turns nested arrays and maps into plain ones. */
  private fun bridged(map: JavaOnlyMap): ReadableMap = object : ReadableMap by map {
    // Only toHashMap is overridden; every other call, entry iteration included, delegates to the
    // JavaOnlyMap and still yields bridge arrays and maps.
    override fun toHashMap() = HashMap(map.toHashMap().mapValues { (_, value) ->
      when (value) {
        is ReadableArray -> value.toArrayList()
        is ReadableMap -> value.toHashMap()
        else -> value
      }
    })
  }

  @Test
  fun logEventConvertsParams() {
    // logEvent is expected to stamp the event with the MID set before it.
    lineManager.setMID("mid-2")
    val args = bridged(JavaOnlyMap.of(
      "s", "text",
      "up", 3.7,
      "down", -3.7,
      "nan", Double.NaN,
      "list", JavaOnlyArray.of(1.9, 2.0),
      "nested", JavaOnlyMap.of("k", "v"),
    ))

    lineManager.logEvent("purchase", args)

    val event = TrackingService.events.single()
    assertEquals("purchase", event.name)
    assertEquals("mid-2", event.mid)
    // Numbers are truncated toward zero and written as integers: 3.7 gives 3, -3.7 gives -3 and
    // NaN gives 0. The list 1.9, 2.0 becomes "1,2", and the nested map has no entry at all.
    assertEquals(mapOf("s" to "text", "up" to "3", "down" to "-3", "nan" to "0", "list" to "1,2"), event.params)
  }

  @Test
  fun failureIsLoggedNotThrown() {
    val broken = object : ReadableMap by JavaOnlyMap() {
      // Throwing on entry iteration makes a map that breaks when it is read. logEvent must then
      // log the message under tag LineManager and record no event.
      override fun getEntryIterator(): Iterator<Map.Entry<String, Any>> = throw IllegalStateException("bridge gone")
    }

    lineManager.logEvent("broken", broken)

    assertEquals(emptyList<TrackingService.Event>(), TrackingService.events)
    assertTrue(ShadowLog.getLogsForTag("LineManager").any { it.msg.contains("bridge gone") })
  }
}
