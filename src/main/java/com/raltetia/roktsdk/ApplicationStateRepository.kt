/*
 * A singleton store that the SDK's parts share across executes. The listener map is guarded by
 * synchronizing on the injected map itself, state bags and lifecycles sit in concurrent maps, and
 * close handlers sit in a copy-on-write list, so each can be used from several threads. Entries
 * are added and removed by their owners; nothing here expires them.
 */
package com.raltetia.roktsdk

import android.app.Activity

import androidx.lifecycle.Lifecycle

import com.raltetia.roktsdk.ui.LayoutCloseHandler

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Process-wide SDK state: the current activity, the event listeners per (timestamped) view name,
 * the state bag of each execute, lifecycles waiting for their placement, and the open overlays and
 * bottom sheets that Rokt.close() closes. The listener map is the one the implementation filled
 * before init, so listeners registered then are found here too.
 */
@Singleton
class ApplicationStateRepository @Inject constructor(
    private val eventListeners: @JvmSuppressWildcards MutableMap<String, RoktEventListener>
) {
    private var activity: WeakReference<Activity> = WeakReference(null)

    /**
     * Returns the reference itself, so callers must call get() and handle null once the activity
     * is gone.
     */
    val currentActivity: WeakReference<Activity>
        get() = activity

    /**
     * Public and mutable: ExecuteLifeCycleObserver removes an execute's entry by its timestamped
     * view name when the partner's lifecycle is destroyed.
     */
    val tempLifecycleMap: MutableMap<String, Lifecycle> = ConcurrentHashMap()

    private val executeStateBags: MutableMap<String, ExecuteStateBag> = ConcurrentHashMap()

    private val closableReferences: MutableList<LayoutCloseHandler> = CopyOnWriteArrayList()

    fun setCurrentActivity(ref: WeakReference<Activity>) {
        activity = ref
    }

    /**
     * Every listener whose key starts with viewName: "Home" reaches "Home" and "Home-1".
     */
    fun getAllEventListener(viewName: String): List<RoktEventListener> =
        synchronized(eventListeners) {
            // toList copies the matches while the lock is held, so callers can iterate them
            // without holding it.
            eventListeners.filterKeys { it.startsWith(viewName) }.values.toList()
        }

    fun addEventListener(key: String, listener: RoktEventListener) {
        synchronized(eventListeners) { eventListeners[key] = listener }
    }

    fun removeEventListeners(key: String) {
        synchronized(eventListeners) { eventListeners.remove(key) }
    }

    fun getTempExecuteLifecycle(key: String): Lifecycle? = tempLifecycleMap[key]

    /**
     * A missing event callback is stored as one that does nothing.
     */
    fun addExecuteStateBag(
        executeId: String,
        viewName: String,
        attributes: Map<String, String>?,
        callback: WeakReference<Rokt.RoktCallback>?,
        widgets: Map<String, WeakReference<Widget>>? = null,
        roktEventCallback: Rokt.RoktEventCallback? = null
    ) {
        // Adding under an executeId that is already present replaces the earlier bag, start
        // timestamp included.
        executeStateBags[executeId] = ExecuteStateBag(
            viewName,
            attributes,
            callback,
            widgets,
            roktEventCallback ?: object : Rokt.RoktEventCallback {
                override fun onEvent(eventType: Rokt.RoktEventType, roktEventHandler: Rokt.RoktEventHandler) = Unit
            }
        )
    }

    fun getExecuteStateBag(executeId: String): ExecuteStateBag? = executeStateBags[executeId]

    internal fun addClosableReference(handler: LayoutCloseHandler) {
        closableReferences.add(handler)
    }

    internal fun removeClosableReference(handler: LayoutCloseHandler) {
        closableReferences.remove(handler)
    }

    fun closeOverlays() {
        // The loop runs over a snapshot of the list, so a handler that adds or removes references
        // during closeLayout does not disturb it.
        closableReferences.forEach { it.closeLayout() }
    }
}

/**
 * One execute's record: what the partner asked for, its callbacks, and when it started and ended.
 */
class ExecuteStateBag(
    val viewName: String,
    val attributes: Map<String, String>?,
    val callback: WeakReference<Rokt.RoktCallback>?,
    val widgets: Map<String, WeakReference<Widget>>?,
    val roktEventCallback: Rokt.RoktEventCallback
) {
    /**
     * Taken once, when addExecuteStateBag creates the bag; eventEndTimeStamp equals it until
     * someone sets the end time.
     */
    val eventStartTimestamp: Long = System.currentTimeMillis()

    var eventEndTimeStamp: Long = eventStartTimestamp
}
