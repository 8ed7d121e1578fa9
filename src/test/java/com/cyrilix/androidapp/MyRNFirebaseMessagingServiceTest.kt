/*
 * Checks that MyRNFirebaseMessagingService is the service resolved for the messaging intent, and
 * how it routes tokens and messages. A new token is broadcast locally and then handed to the
 * Tracker. A message that is shown as a notification is not broadcast, while one that posts no
 * notification is broadcast to the app as a message event. The local receiver records the action
 * of every broadcast of the three event types, in order.
 */
package com.cyrilix.androidapp

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import io.invertase.firebase.messaging.RNFirebaseMessagingService
import io.karte.android.tracker.Tracker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyRNFirebaseMessagingServiceTest {
  private val context = RuntimeEnvironment.getApplication()
  private val broadcasts = mutableListOf<String?>()
  private lateinit var service: MyRNFirebaseMessagingService

  @Before
  fun setUp() {
    // The filter covers all three actions the service might broadcast, so an empty list shows that
    // nothing was sent on any of them.
    val filter = IntentFilter(RNFirebaseMessagingService.NEW_TOKEN_EVENT)
    filter.addAction(RNFirebaseMessagingService.MESSAGE_EVENT)
    filter.addAction(RNFirebaseMessagingService.REMOTE_NOTIFICATION_EVENT)
    LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
      override fun onReceive(c: Context, intent: Intent) { broadcasts.add(intent.action) }
    }, filter)
    val resolved = context.packageManager.resolveService(
      Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
    // Fails early if the messaging intent resolves to another service, because the tests would
    // then exercise a service that is never started for it.
    assertEquals(MyRNFirebaseMessagingService::class.java.name, resolved?.serviceInfo?.name)
    service = Robolectric.buildService(MyRNFirebaseMessagingService::class.java).create().get()
  }

  @Test
  fun newTokenIsBroadcastThenTracked() {
    service.onNewToken("t1")
    // LocalBroadcastManager delivers through a main-thread handler, so the main looper must be
    // idled before broadcasts is read.
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(listOf(RNFirebaseMessagingService.NEW_TOKEN_EVENT), broadcasts)
    assertEquals("t1", Tracker.getInstance(context, "YOUR_KARTE_APP_KEY").fcmToken)
  }

  @Test
  fun messageGoesToKarteOnly() {
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
      .setMessageId("m1").addData("title", "Sale").addData("body", "Half price").build())
    shadowOf(Looper.getMainLooper()).idle()

    val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
    assertEquals("Half price", shadowOf(posted).contentText)
    assertEquals(emptyList<String>(), broadcasts)
  }

  @Test
  fun messageKarteDoesNotShowReachesTheApp() {
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
      .setMessageId("m2").addData("score", "3").build())
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(emptyList<Any>(), shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications)
    assertEquals(listOf(RNFirebaseMessagingService.MESSAGE_EVENT), broadcasts)
  }
}
