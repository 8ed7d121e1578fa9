/*
 * Checks layouts other than a plain embedded placement against a local OffersBackend. Overlay and
 * bottom-sheet placements start their own activities; carousel and grouped distributions render
 * into a Widget in the host activity. Modal activities are driven by hand: open catches the
 * started intent, pauses the host and builds the activity from that intent. ends waits for the
 * activity to finish, then pauses it and resumes the host. Dismissals and impressions are read
 * back from the signals the backend received.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import com.raltetia.roktsdk.ui.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.ui.overlay.OverlayActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import offersbackend.OffersBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
  private lateinit var backend: OffersBackend
  private lateinit var hostController: ActivityController<ComponentActivity>
  private lateinit var host: ComponentActivity
  private lateinit var widget: Widget
  private val events = CopyOnWriteArrayList<RoktEvent>()
  private var eventsJob: Job? = null

  @Before
  fun setUp() {
    // Builds count offers named "name 1" onward, each with a single negative CaptureOnly option;
    // clicking it moves on to the next offer.
    val offers = { name: String, count: Int ->
      (1..count).joinToString { """{"text":"$name $it","responseOptions":[{"text":"No $name $it","isPositive":false,"action":"CaptureOnly","signalType":"SignalResponse"}]}""" }
    }
    // Grouped shows two offers per page (viewableItems 2) out of three, so its second page holds
    // only the third offer.
    backend = OffersBackend.start(0, """{
      "Overlay":{"layoutType":"overlay","offers":[${offers("Overlay", 2)}]},
      "Sheet":{"layoutType":"bottomsheet","offers":[${offers("Sheet", 1)}]},
      "Carousel":{"distribution":"carousel","offers":[${offers("Carousel", 3)}]},
      "Grouped":{"distribution":"grouped","viewableItems":[2],"offers":[${offers("Grouped", 3)}]}}""")
    Rokt.setEnvironment(Rokt.Environment.Custom(backend.url))
    hostController = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    host = hostController.get()
    widget = Widget(host)
    host.setContentView(widget)
    var initialised = false
    Rokt.init("tag-1", "1.0", host, callback = object : Rokt.RoktInitCallback {
      override fun onInitComplete(success: Boolean) { initialised = success }
    })
    waitFor { initialised }
  }

  @After
  fun tearDown() {
    eventsJob?.cancel()
    // Runs the frames still due, so none is left pending for the next test.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    backend.stop()
  }

  private fun execute(view: String) {
    eventsJob?.cancel()
    eventsJob = CoroutineScope(Dispatchers.Unconfined).launch { Rokt.events(view).collect { events.add(it) } }
    Rokt.execute(view, placeholders = mapOf("Location1" to WeakReference(widget)))
  }

  /** Executes a modal placement and builds the activity it starts. */
  private fun <T : Activity> open(view: String, activityClass: Class<T>): ActivityController<T> {
    execute(view)
    var intent: Intent? = null
    // Polls until the placement starts its activity. Reading nextStartedActivity also removes the
    // intent from the shadow's queue, so each open sees only its own intent.
    waitFor { intent = shadowOf(host).nextStartedActivity; intent != null }
    assertEquals(activityClass.name, intent!!.component!!.className)
    // The intent must name its plugin as the view name plus "-plugin", for example Sheet-plugin
    // for view Sheet.
    assertEquals("$view-plugin", intent!!.getStringExtra("pluginId"))
    // The host is paused before the modal is set up, as when a new activity comes to the front.
    hostController.pause()
    return Robolectric.buildActivity(activityClass, intent).setup()
  }

  private fun signals(type: String) = backend.requests("/v1/events").filter { it.body["eventType"].asString == type }

  private fun impressions(catalogItemId: String) = signals("SignalImpression").count { it.body["catalogItemId"].asString == catalogItemId }

  private fun dismissals() = signals("SignalDismissal").map { it.body["attributes"].asJsonArray.single().asJsonObject["value"].asString }

  /** Waits for the activity to finish, then pauses it and resumes the host as the system would. */
  private fun ends(controller: ActivityController<*>) {
    waitFor { controller.get().isFinishing }
    controller.pause()
    hostController.resume()
  }

  @Test
  fun modalPlacementsOpenTheirActivityAndEndWithTheirCloseButton() {
    val sheet = open("Sheet", BottomSheetActivity::class.java)
    waitFor { "Sheet 1" in texts(sheet.get()) }
    click(sheet.get(), "Close")
    ends(sheet)

    val overlay = open("Overlay", OverlayActivity::class.java)
    waitFor { texts(overlay.get()).containsAll(listOf("Overlay 1", "No Overlay 1")) }
    click(overlay.get(), "Close")
    ends(overlay)
    // Each close button yields a dismissal whose attribute value is CLOSE_BUTTON, listed in the
    // order the placements closed.
    assertEquals(listOf("CLOSE_BUTTON", "CLOSE_BUTTON"), dismissals())
    assertEquals(2, events.count { it is RoktEvent.PlacementClosed })
  }

  @Test
  fun roktCloseAndBackDismissTheOverlay() {
    val first = open("Overlay", OverlayActivity::class.java)
    // Shown and interactive: it has registered to be closed.
    waitFor { events.count { it is RoktEvent.PlacementInteractive } == 1 }
    // A close called through Rokt is recorded as PARTNER_TRIGGERED; the back press below is
    // recorded as DISMISSED.
    Rokt.close()
    ends(first)
    assertEquals(listOf("PARTNER_TRIGGERED"), dismissals())

    val second = open("Overlay", OverlayActivity::class.java)
    waitFor { "Overlay 1" in texts(second.get()) }
    second.get().onBackPressedDispatcher.onBackPressed()
    ends(second)
    assertEquals(listOf("PARTNER_TRIGGERED", "DISMISSED"), dismissals())
  }

  @Test
  fun carouselShowsOnePageAtATimeAndReportsThePageMovedTo() {
    execute("Carousel")
    // The page indicator is read from content descriptions, not from texts.
    waitFor { "Page 1 of 3" in descriptions(host) && "Carousel 1" in texts(host) }
    // The carousel reports the page it settled on (an impression after the first load's) a moment
    // after it is drawn; a click before that report would be undone by it.
    waitFor { impressions("Carousel-offer-0") == 2 }
    click(host, "No Carousel 1")
    waitFor { "Page 2 of 3" in descriptions(host) && impressions("Carousel-offer-1") > 0 }
    // Only one page is shown at a time, so the third offer is absent while page 2 is shown.
    assertFalse("Carousel 3" in texts(host))
  }

  @Test
  fun groupedShowsItsOffersInGroupsAndMovesToTheNextGroup() {
    execute("Grouped")
    waitFor { texts(host).containsAll(listOf("Grouped 1", "Grouped 2")) }
    assertFalse("Grouped 3" in texts(host))
    click(host, "Next")
    // The last page holds one offer of the two a page holds.
    waitFor { "Grouped 3" in texts(host) && "Grouped 1" !in texts(host) }
    waitFor { impressions("Grouped-offer-2") > 0 }
    // Idling the main looper runs the pending frames, and the sleep lets real time pass for work
    // done off the main thread. Any late diagnostic would then arrive before the empty-list check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    Thread.sleep(500)
    assertEquals(emptyList<String>(), backend.requests("/v1/diagnostics").map { it.body["message"].asString })
  }
}
