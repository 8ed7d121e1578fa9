/*
 * Small context helpers: one unwraps a context to its activity, and the other builds listener keys
 * from a process-wide atomic counter.
 */
package we

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.concurrent.atomic.AtomicLong

object ContextUtils {

    private val counter = AtomicLong()

    /** The activity a context belongs to, if any. */
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        // Unwraps ContextWrapper layers one at a time; reaching a context that is not a wrapper
        // ends the loop, and the result is null.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /** A listener key: [name] followed by a suffix unique in this process, so keys match by prefix. */
    fun listenerKey(name: String): String = "$name-${counter.incrementAndGet()}"
}
