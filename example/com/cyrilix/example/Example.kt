package com.cyrilix.example

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.cyrilix.androidapp.LineManager
import com.cyrilix.androidapp.LinePackage
import com.cyrilix.androidapp.MyRNFirebaseMessagingService
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import com.linecorp.trackingservice.android.TrackingService
import io.karte.android.tracker.Tracker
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
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun run() {
    runReactPackage()
    runFcmService()
  }

  /** What the React Native host does: creates the package's modules and calls LineManager's methods. */
  private fun runReactPackage() {
    println("== React Native package: LineManager")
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
    val service = Robolectric.buildService(MyRNFirebaseMessagingService::class.java).create().get()
    service.onNewToken("fcm-token-1")
    println("KARTE tracker token: ${Tracker.getInstance(app, "YOUR_KARTE_APP_KEY").fcmToken}")
    service.onMessageReceived(
      RemoteMessage.Builder("example@fcm.googleapis.com").addData("title", "Sale").addData("body", "20% off today").build(),
    )
    shadowOf(Looper.getMainLooper()).idle()
    val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    notifications.forEach {
      println("KARTE handler showed notification: ${it.extras.getString("android.title")} / ${it.extras.getCharSequence("android.text")}")
    }
  }
}
