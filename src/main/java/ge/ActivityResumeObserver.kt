/*
 * Creating it registers one lifecycle callback with the Application. That callback dispatches the
 * pending listeners, and it does so only from onActivityResumed.
 */
package ge

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Watches the app's activities; each listener added with [addListener] is resumed once, the next
 * time an activity of the app resumes (e.g. when the user comes back from a browser).
 */
@Singleton
class ActivityResumeObserver @Inject constructor(context: Context) {

    /**
     * A copy-on-write set: adding one listener twice queues it once. Loops run over a snapshot, so
     * a listener added during dispatch waits for the next resume instead of firing now.
     */
    private val listeners = CopyOnWriteArraySet<ResumeListener>()

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    listeners.forEach {
                        // Removed before resume() runs, so each add yields at most one call, even
                        // if resume() throws.
                        listeners.remove(it)
                        it.resume()
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
                override fun onActivityStarted(activity: Activity) = Unit
                override fun onActivityPaused(activity: Activity) = Unit
                override fun onActivityStopped(activity: Activity) = Unit
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
                override fun onActivityDestroyed(activity: Activity) = Unit
            },
        )
    }

    fun addListener(listener: ResumeListener) {
        listeners.add(listener)
    }

    /**
     * Cancels a pending listener. After the listener has fired, this does nothing, since dispatch
     * has already removed it.
     */
    fun removeListener(listener: ResumeListener) {
        listeners.remove(listener)
    }
}
