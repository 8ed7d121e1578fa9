/*
 * Drives embedded placements end to end against a local OffersBackend that serves a fixed offer
 * configuration, rendering them into one Widget inside a Robolectric activity. setUp starts the
 * backend, points Rokt at it, attaches the widget and waits until init succeeds. Each test then
 * calls execute, which subscribes to the view's events before executing. Assertions read three
 * sources: RoktEvents from the flow, RoktCallback calls recorded as strings, and the signal and
 * diagnostic requests the backend received.
 */
package com.raltetia.roktsdk

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import offersbackend.OffersBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class EmbeddedPlacementTest {
  private lateinit var backend: OffersBackend
  private lateinit var activity: ComponentActivity
  private lateinit var widget: Widget
  /**
   * These lists are filled by collector coroutines and polled by waitFor, so they use
   * copy-on-write lists.
   */
  private val events = CopyOnWriteArrayList<RoktEvent>()
  private val calls = CopyOnWriteArrayList<String>()
  private var eventsJob: Job? = null
  private val callback = object : Rokt.RoktCallback {
    override fun onLoad() { calls.add("load") }
    override fun onUnload(reason: Rokt.UnloadReasons) { calls.add("unload $reason") }
    override fun onShouldShowLoadingIndicator() { calls.add("show loading") }
    override fun onShouldHideLoadingIndicator() { calls.add("hide loading") }
  }

  @Before
  fun setUp() {
    val option = { text: String, positive: Boolean, action: String ->
      """{"text":"$text","isPositive":$positive,"action":"$action","url":"https://offers.example/$text","signalType":"SignalResponse"}"""
    }
    val offer = { text: String -> """{"text":"$text","responseOptions":[${option("Yes $text", true, "Url")},${option("No $text", false, "CaptureOnly")}]}""" }
    // Home is a one-by-one embedded placement for Location1 with two offers, each with a positive
    // Url option and a negative CaptureOnly option. Away has one offer. Broken gives offers as a
    // string where a list is expected.
    backend = OffersBackend.start(0, """{"Home":{"layoutType":"embedded","targetElement":"Location1","distribution":"onebyone",
      "offers":[${offer("Offer one")},${offer("Offer two")}]},"Away":{"offers":[${offer("Offer away")}]},"Broken":{"offers":"none"}}""")
    Rokt.setEnvironment(Rokt.Environment.Custom(backend.url))
    activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    widget = Widget(activity)
    activity.setContentView(widget)
    var initialised = false
    Rokt.init("tag-1", "1.0", activity, callback = object : Rokt.RoktInitCallback {
      override fun onInitComplete(success: Boolean) { initialised = success }
    })
    // Every test assumes an initialised SDK, so this polls until the init callback reports
    // success.
    waitFor { initialised }
  }

  @After
  fun tearDown() {
    eventsJob?.cancel()
    backend.stop()
  }

  private fun execute(view: String = "Home", key: String = "Location1", twoStep: Rokt.RoktEventCallback? = null) {
    eventsJob?.cancel()
    // Unconfined starts collecting inside this call, so the subscription exists before execute
    // emits. The previous collector is cancelled first so that two collectors never add to events
    // at once.
    eventsJob = CoroutineScope(Dispatchers.Unconfined).launch { Rokt.events(view).collect { events.add(it) } }
    // The key chooses the placeholder the widget stands for; the last test passes a key other than
    // Location1 to get UNKNOWN_PLACEHOLDER.
    val placeholders = mapOf(key to WeakReference(widget))
    if (twoStep == null) Rokt.execute(view, callback = callback, placeholders = placeholders)
    else Rokt.execute2Step(view, callback = callback, placeholders = placeholders, roktEventCallback = twoStep)
  }

  /**
   * Requests to the events endpoint, filtered by the eventType field of their JSON body.
   */
  private fun signals(type: String) = backend.requests("/v1/events").filter { it.body["eventType"].asString == type }

  private fun texts() = texts(activity)

  private fun click(text: String) = click(activity, text)

  /** A real touch on the text, as the placement's tap watcher sees it. */
  private fun touch(text: String) {
    // Down and up share one time stamp and the centre of the node's bounds, dispatched to the root
    // view, so the placement sees a tap with no movement.
    val bounds = nodes(activity).first { it.text() == text }.boundsInRoot
    val root = composeRoot(activity)!!.view
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, bounds.center.x, bounds.center.y, 0))
    }
  }

  /**
   * An offer counts as shown only when its text and both of its response options are on screen.
   */
  private fun showsOffer(text: String) = waitFor { texts().containsAll(listOf(text, "Yes $text", "No $text")) }

  @Test
  fun embeddedPlacementShowsOffersAndFollowsTheResponses() {
    execute()
    showsOffer("Offer one")
    // Waits for both the backend's load-complete signal and the PlacementInteractive event before
    // checking the callbacks.
    waitFor { signals("SignalLoadComplete").isNotEmpty() && events.any { it is RoktEvent.PlacementInteractive } }
    assertTrue(calls.containsAll(listOf("load", "hide loading")))
    assertTrue(signals("SignalImpression").isNotEmpty())

    touch("Offer one")
    // A touch on the offer body must produce exactly one activation signal.
    waitFor { signals("SignalActivation").size == 1 }

    click("No Offer one")
    showsOffer("Offer two")
    // Declining offer one moves on to offer two. The response signal's catalog item id combines
    // the view, the offer index and the option index: here offer 0, option 1, the negative option.
    assertEquals("Home-offer-0-option-1", signals("SignalResponse").single().body["catalogItemId"].asString)

    click("Yes Offer two")
    // Two positive clicks give two PositiveEngagement events but only one FirstPositiveEngagement.
    // The Url action starts a view intent on the option's url.
    click("Yes Offer two")
    waitFor { events.count { it is RoktEvent.PositiveEngagement } == 2 }
    assertEquals(1, events.count { it is RoktEvent.FirstPositiveEngagement })
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("https://offers.example/Yes Offer two", intent.dataString)

    click("No Offer two")
    waitFor { events.any { it is RoktEvent.PlacementCompleted } }
    // Declining the last offer completes the placement, and FINISHED is the only unload reason
    // reported.
    assertEquals(listOf("unload FINISHED"), calls.filter { it.startsWith("unload") })
  }

  @Test
  fun closeButtonRemovesThePlacement() {
    execute()
    showsOffer("Offer one")
    click("Close")
    waitFor { events.any { it is RoktEvent.PlacementClosed } && signals("SignalDismissal").isNotEmpty() }
    // The dismissal signal carries one attribute, whose value names what closed the placement.
    val initiator = signals("SignalDismissal").single().body["attributes"].asJsonArray.single().asJsonObject
    assertEquals("CLOSE_BUTTON", initiator["value"].asString)
    waitFor { "Offer one" !in texts() }
  }

  @Test
  fun everyCollectorOfAViewGetsItsEvents() {
    val others = CopyOnWriteArrayList<RoktEvent>()
    // A second, independent collector on the same view. Both must see PlacementReady, so each
    // collector receives the events rather than sharing them out.
    val othersJob = CoroutineScope(Dispatchers.Unconfined).launch { Rokt.events("Home").collect { others.add(it) } }
    execute()
    showsOffer("Offer one")
    waitFor { listOf(events, others).all { received -> received.any { it is RoktEvent.PlacementReady } } }

    // Once the first collector is cancelled, only the second may see the close.
    eventsJob?.cancel()
    click("Close")
    waitFor { others.any { it is RoktEvent.PlacementClosed } }
    othersJob.cancel()
    assertTrue(events.none { it is RoktEvent.PlacementClosed })
  }

  @Test
  fun oneWidgetShowsEachPlacementExecutedIntoIt() {
    execute()
    showsOffer("Offer one")
    // Another view can be executed into the same widget. After it is closed, Home can be shown
    // there again.
    execute(view = "Away")
    showsOffer("Offer away")
    click("Close")
    waitFor { "Offer away" !in texts() }
    execute()
    showsOffer("Offer one")
  }

  @Test
  fun twoStepExecuteHandsTheFirstPositiveEngagementToItsCallback() {
    val handlers = CopyOnWriteArrayList<Rokt.RoktEventHandler>()
    execute(twoStep = object : Rokt.RoktEventCallback {
      override fun onEvent(eventType: Rokt.RoktEventType, roktEventHandler: Rokt.RoktEventHandler) {
        // Only the handler for the first positive engagement is kept; the wait below expects
        // exactly one.
        if (eventType == Rokt.RoktEventType.FirstPositiveEngagement) handlers.add(roktEventHandler)
      }
    })
    showsOffer("Offer one")
    click("Yes Offer one")
    waitFor { handlers.size == 1 }
    // Attributes given to the handler must reach the backend as a CaptureAttributes signal with
    // one name/value metadata entry.
    handlers.single().setFulfillmentAttributes(mapOf("email" to "someone@example.com"))
    waitFor { signals("CaptureAttributes").isNotEmpty() }
    val metadata = signals("CaptureAttributes").single().body["metadata"].asJsonArray.single().asJsonObject
    assertEquals("email", metadata["name"].asString)
    assertEquals("someone@example.com", metadata["value"].asString)
  }

  @Test
  fun placementsThatCannotShowUnloadWithTheirReason() {
    // A view the backend has no configuration for unloads with NO_WIDGET.
    execute(view = "Nothing")
    waitFor { "unload NO_WIDGET" in calls }

    // Home targets Location1, so a placeholder under any other key leaves nothing to embed into.
    // The result is UNKNOWN_PLACEHOLDER and one diagnostic.
    execute(key = "Elsewhere")
    waitFor { "unload UNKNOWN_PLACEHOLDER" in calls && backend.requests("/v1/diagnostics").isNotEmpty() }
    assertEquals("No matching embedded placeholder", backend.requests("/v1/diagnostics").single().body["message"].asString)

    // The malformed Broken view unloads with UNKNOWN and adds a second diagnostic, coded EXECUTE;
    // index 1 is that second one.
    execute(view = "Broken")
    waitFor { "unload UNKNOWN" in calls && backend.requests("/v1/diagnostics").size == 2 }
    assertEquals("EXECUTE", backend.requests("/v1/diagnostics")[1].body["code"].asString)
  }
}
