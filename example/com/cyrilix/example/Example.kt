/*
 * Runs the app's native classes under Robolectric the way their hosts would and prints each
 * observable result to standard output. The one test runs three scenarios in sequence: the offers
 * SDK against a local OffersBackend, the React Native LinePackage with its LineManager module, and
 * the FCM messaging service. The SDK's work finishes asynchronously, so every check polls with
 * waitFor instead of sleeping; a check made too early would see an empty screen. The scenarios
 * share only the Robolectric application held in app.
 */
package com.cyrilix.example

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.cyrilix.androidapp.LineManager
import com.cyrilix.androidapp.LinePackage
import com.cyrilix.androidapp.MyRNFirebaseMessagingService
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import com.linecorp.trackingservice.android.TrackingService
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.click
import com.raltetia.roktsdk.texts
import com.raltetia.roktsdk.waitFor
import io.karte.android.tracker.Tracker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import offersbackend.OffersBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's example: runs the app's native classes as their hosts do, under Robolectric as the
 * device, and prints what they did. Run with `mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  /**
   * The Robolectric application; every activity, service and ReactApplicationContext built here
   * uses it as its context.
   */
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun run() {
    runSdk()
    runReactPackage()
    runFcmService()
  }

  /**
   * What a partner app does: its screen inits the SDK against the backend stand-in and executes an
   * embedded, an overlay and a bottom-sheet placement; a person taps an offer and the close button.
   */
  private fun runSdk() {
    // The path is relative to the working directory, so the test must run from the project root
    // for the placements file to be found.
    val backend = OffersBackend.start(0, File("example/placements.json").readText())
    println("== SDK, backend stand-in at ${backend.url}")
    // setup() takes ExampleActivity through create, start and resume, so by the time get() returns
    // its onCreate has pointed Rokt at backend.url and started init.
    val host = Robolectric.buildActivity(
      ExampleActivity::class.java,
      Intent(app, ExampleActivity::class.java).putExtra(ExampleActivity.EXTRA_BACKEND_URL, backend.url),
    ).setup().get()
    // Executes wait until the backend has recorded an init request and the implementation also
    // reports itself initialised.
    waitFor { backend.requests("/v1/init").isNotEmpty() && Rokt.roktImplementation.isSdkInitialised() }
    for (view in listOf("Home", "Checkout", "Confirmation")) {
      // Dispatchers.Unconfined runs each collector on this thread up to its first suspension, so
      // all three subscriptions exist before the first execute and its events get printed.
      CoroutineScope(Dispatchers.Unconfined).launch { Rokt.events(view).collect { println("[$view] event: ${it.javaClass.simpleName}") } }
    }

    host.execute("Home")
    waitFor { "No thanks" in texts(host) }
    println("[Home] widget shows: ${texts(host)}")
    click(host, "No thanks")
    waitFor { "Free delivery for a month" in texts(host) }
    println("[Home] after 'No thanks' the widget shows: ${texts(host)}")
    click(host, "Close")
    // Closing counts as done only once no "Close" text is left on the screen.
    waitFor { "Close" !in texts(host) }
    println("[Home] after 'Close' the widget shows: ${texts(host)}")

    // Checkout and Confirmation are not drawn in host: executing them starts a separate activity,
    // which Robolectric records but does not launch, so each one is built by hand from the
    // recorded Intent.
    for ((view, modal) in listOf("Checkout" to "overlay", "Confirmation" to "bottom sheet")) {
      host.execute(view)
      var started: Intent? = null
      // nextStartedActivity consumes the recorded Intent, so it is saved in started the first time
      // it is non-null; a second call would return the next Intent or null.
      waitFor { shadowOf(host).nextStartedActivity?.also { started = it } != null }
      @Suppress("UNCHECKED_CAST")
      val screenClass = Class.forName(started!!.component!!.className) as Class<Activity>
      val screen: Activity = Robolectric.buildActivity(screenClass, started).setup().get()
      waitFor { "Close" in texts(screen) }
      println("[$view] $modal ${screen.javaClass.simpleName} shows: ${texts(screen)}")
      click(screen, "Close")
      // isFinishing turns true once the screen calls finish(), which is how the Close tap shows up
      // here.
      waitFor { screen.isFinishing }
      println("[$view] after 'Close' the $modal has finished")
    }

    println("== What the backend stand-in received")
    // Lists every request path and body the backend recorded, init included, before it is stopped.
    backend.requests.forEach { println("${it.path} ${it.body}") }
    backend.stop()
  }


  /** What the React Native host does: creates the package's modules and calls LineManager's methods. */
  private fun runReactPackage() {
    println("== React Native package: LineManager")
    // single throws unless exactly one of the returned modules is named LineManager.
    val modules = LinePackage().createNativeModules(ReactApplicationContext(app))
    val lineManager = modules.single { it.name == "LineManager" } as LineManager
    lineManager.setMID("mid-123")
    lineManager.setUserId("user-42")
    lineManager.logEvent(
      "view_item",
      JavaOnlyMap.of("item", "shoes", "price", 59.9, "sizes", JavaOnlyArray.of(41.0, 42.5), "extra", JavaOnlyMap()),
    )
    lineManager.clearMID()
    lineManager.clearUserId()
    TrackingService.events.forEach {
      println("LINE tracker got event '${it.name}' params=${it.params} mid=${it.mid} userId=${it.userId}")
    }
    println("LINE tracker ids after clear: mid=${TrackingService.mid} userId=${TrackingService.userId}")
  }

  /** What Android does when FCM hands over a new token and then a data message. */
  private fun runFcmService() {
    println("== FCM service")
    // create() runs the service's onCreate, as Android would before delivering any token or
    // message.
    val service = Robolectric.buildService(MyRNFirebaseMessagingService::class.java).create().get()
    service.onNewToken("fcm-token-1")
    println("KARTE tracker token: ${Tracker.getInstance(app, "YOUR_KARTE_APP_KEY").fcmToken}")
    service.onMessageReceived(
      RemoteMessage.Builder("example@fcm.googleapis.com").addData("title", "Sale").addData("body", "20% off today").build(),
    )
    // Anything queued on the main looper runs only when the looper is idled, so notifications are
    // read only after this.
    shadowOf(Looper.getMainLooper()).idle()
    val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    notifications.forEach {
      // The extras keys are the ones Notification uses for EXTRA_TITLE and EXTRA_TEXT; the text is
      // read as a CharSequence because it may be styled.
      println("KARTE handler showed notification: ${it.extras.getString("android.title")} / ${it.extras.getCharSequence("android.text")}")
    }
  }
}
