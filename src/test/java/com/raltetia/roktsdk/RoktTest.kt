/*
 * Covers Rokt.init and execute against a local OffersBackend that serves no placements. The init
 * helper waits until the init callback reports and returns its result; the activity is built
 * lazily on the first init. The first test checks the headers on the init request and the
 * InitComplete event on the events flow for the empty view name. The second checks that execute
 * after a failed init reports INIT_FAILED, a PlacementFailure event and a NOT_INITIALIZED
 * diagnostic, and that a cancelled collector gets nothing more.
 */
package com.raltetia.roktsdk

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import offersbackend.OffersBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RoktTest {
  private lateinit var backend: OffersBackend
  /**
   * Lazy, so no activity is built until a test calls init.
   */
  private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

  @Before
  fun setUp() {
    backend = OffersBackend.start(0, "{}")
    Rokt.setEnvironment(Rokt.Environment.Custom(backend.url))
  }

  @After
  fun tearDown() {
    backend.stop()
  }

  private fun collect(flow: Flow<RoktEvent>, into: MutableList<RoktEvent>): Job =
    CoroutineScope(Dispatchers.Unconfined).launch { flow.collect { into.add(it) } }

  private fun init(): Boolean {
    var result: Boolean? = null
    Rokt.init("tag-1", "1.0", activity, callback = object : Rokt.RoktInitCallback {
      override fun onInitComplete(success: Boolean) {
        result = success
      }
    })
    // result starts as null so that waitFor can tell "no reply yet" apart from a false reply.
    waitFor { result != null }
    return result!!
  }

  @Test
  fun initAgainstTheBackendCompletes() {
    val events = CopyOnWriteArrayList<RoktEvent>()
    val job = collect(Rokt.events(""), events)
    // The framework type is global state; the finally puts Android back so that later tests are
    // not sent as React Native.
    Rokt.setFrameworkType(Rokt.SdkFrameworkType.ReactNative)
    try {
      assertTrue(init())
    } finally {
      Rokt.setFrameworkType(Rokt.SdkFrameworkType.Android)
    }
    waitFor { events.isNotEmpty() }
    job.cancel()

    assertTrue((events.single() as RoktEvent.InitComplete).success)
    val headers = backend.requests("/v1/init").single().headers
    assertEquals("tag-1", headers["x-tag-id"])
    // ReactNative is sent as "reactNative" in the framework-type header.
    assertEquals("reactNative", headers["x-sdk-framework-type"])
    assertEquals("placements", headers["x-environment"])
  }

  @Test
  fun executeWithoutInitialisedSdkFailsToThatViewsListenersUntilCancelled() {
    // Makes the backend fail init, so execute runs on an SDK that is not initialised.
    backend.failInit = true
    assertFalse(init())
    val events = CopyOnWriteArrayList<RoktEvent>()
    // Collected under Home-1 while execute below names Home; the single PlacementFailure shows
    // this collector receives that view's events.
    val job = collect(Rokt.events("Home-1"), events)
    val reasons = CopyOnWriteArrayList<Rokt.UnloadReasons>()
    val callback = object : Rokt.RoktCallback {
      override fun onLoad() = Unit
      override fun onUnload(reason: Rokt.UnloadReasons) {
        reasons.add(reason)
      }
      override fun onShouldShowLoadingIndicator() = Unit
      override fun onShouldHideLoadingIndicator() = Unit
    }

    Rokt.execute("Home", callback = callback)
    waitFor { backend.requests("/v1/diagnostics").size == 1 }
    assertEquals(listOf(Rokt.UnloadReasons.INIT_FAILED), reasons)
    assertTrue(events.single() is RoktEvent.PlacementFailure)
    assertEquals("NOT_INITIALIZED", backend.requests("/v1/diagnostics").single().body["code"].asString)

    job.cancel()
    Rokt.execute("Home", callback = callback)
    waitFor { backend.requests("/v1/diagnostics").size == 2 }
    // With the collector cancelled, the second failure still sends a diagnostic but adds no event.
    assertEquals(1, events.size)
  }
}
