/*
 * Hosts the SDK the way a partner screen would: onCreate builds a title above an embedded Widget,
 * points Rokt at the URL passed in the intent and starts init, and execute later runs one
 * placement per view name. The Widget reaches the SDK only as a WeakReference, so this activity
 * keeps it and the callbacks alive.
 */
package com.cyrilix.example

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.Widget
import java.lang.ref.WeakReference

/**
 * A partner app's screen: a title and a Widget placeholder for the embedded placement. It points
 * the SDK at the backend named in its intent, inits it and executes its placements.
 */
class ExampleActivity : ComponentActivity() {
  lateinit var widget: Widget

  /** The SDK holds callbacks weakly: the screen keeps them. */
  private val callbacks = mutableMapOf<String, Rokt.RoktCallback>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    widget = Widget(this)
    setContentView(LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      addView(TextView(context).apply { text = "Example shop" })
      addView(widget)
    })
    // setEnvironment runs before init so the init request goes to the given URL; the !! throws
    // when the intent lacks EXTRA_BACKEND_URL.
    Rokt.setEnvironment(Rokt.Environment.Custom(intent.getStringExtra(EXTRA_BACKEND_URL)!!))
    Rokt.init("example-tag", "1.0", this, callback = object : Rokt.RoktInitCallback {
      override fun onInitComplete(success: Boolean) = println("init complete: $success")
    })
  }

  fun execute(viewName: String) {
    // getOrPut keeps one callback per view name, so executing the same view again reuses it and
    // the map keeps it reachable.
    Rokt.execute(
      viewName,
      attributes = mapOf("email" to "someone@shop.example"),
      callback = callbacks.getOrPut(viewName) {
        object : Rokt.RoktCallback {
          override fun onLoad() = println("[$viewName] callback: onLoad")
          override fun onUnload(reason: Rokt.UnloadReasons) = println("[$viewName] callback: onUnload($reason)")
          override fun onShouldShowLoadingIndicator() = println("[$viewName] callback: show loading")
          override fun onShouldHideLoadingIndicator() = println("[$viewName] callback: hide loading")
        }
      },
      placeholders = mapOf("Location1" to WeakReference(widget)),
    )
  }

  companion object {
    const val EXTRA_BACKEND_URL = "backendUrl"
  }
}
