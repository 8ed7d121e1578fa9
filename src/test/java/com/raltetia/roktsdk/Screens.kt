/*
 * Helpers for Robolectric tests that read and drive a screen's Compose UI. composeRoot finds the
 * window's Compose host, nodes flattens that host's unmerged semantics tree, and texts,
 * descriptions and click all work on that flat list, so each call sees the tree as it is at that
 * moment. waitFor lets main-looper work and results from other threads arrive before those reads.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [condition] holds; the SDK's HTTP calls run on other threads. */
fun waitFor(condition: () -> Boolean) {
  // The limit is wall-clock time, so time spent inside condition also counts; once it passes,
  // check throws IllegalStateException with "timed out".
  val end = System.currentTimeMillis() + 10_000
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "timed out" }
    // Each pass runs the main-looper tasks that fall due within the next 16 ms of looper time,
    // then sleeps briefly so other threads can make progress.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    Thread.sleep(5)
  }
}

/** The screen's Compose content, read as accessibility services read it. */
fun composeRoot(activity: Activity): ViewRootForTest? = composeRoot(activity.window.decorView)

/**
 * Searches depth-first in child order and returns the first match, so only one Compose host per
 * window is ever read; gives null when there is none.
 */
private fun composeRoot(view: View): ViewRootForTest? =
  view as? ViewRootForTest
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

fun nodes(activity: Activity): List<SemanticsNode> {
  // Builds the list in pre-order, so each node comes before its children. The tree is unmerged, so
  // text sits on the node that set it rather than on a merged ancestor.
  fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
  return composeRoot(activity)?.let { all(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
}

/**
 * Gives null when the node has no Text property; several text parts are joined with the default ",
 * " separator.
 */
fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

fun texts(activity: Activity) = nodes(activity).mapNotNull { it.text() }

fun descriptions(activity: Activity) = nodes(activity).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

fun click(activity: Activity, text: String) {
  // Clicks the first match in tree order. Throws if no node's text equals text exactly, if that
  // node has no OnClick action, or if the action's lambda is null.
  nodes(activity).first { it.text() == text }.config[SemanticsActions.OnClick].action!!.invoke()
}
