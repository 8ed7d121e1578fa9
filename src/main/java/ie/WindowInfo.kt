/*
 * Reads the window's dp size from the activity's configuration, or from the system resources when
 * there is no activity, and maps its width onto a breakpoint list.
 */
package ie

import android.app.Activity
import android.content.res.Resources

object WindowInfo {

    /** The window size in dp, packed as DpSize packs it (width in the high half). */
    fun windowSize(activity: Activity?): Long {
        val configuration = (activity?.resources ?: Resources.getSystem()).configuration
        return (configuration.screenWidthDp.toFloat().toRawBits().toLong() shl 32) or
            (configuration.screenHeightDp.toFloat().toRawBits().toLong() and 0xFFFFFFFFL)
    }

    /** The index of the last breakpoint (minimum widths in dp, ascending) the window reaches; 0 if none. */
    fun breakpointIndex(activity: Activity?, breakpoints: List<Int>): Int {
        val width = (activity?.resources ?: Resources.getSystem()).configuration.screenWidthDp
        // With breakpoints [0, 600, 840] and a width of 700 the result is 1; a width below every
        // entry gives -1, which is coerced to 0.
        return breakpoints.indexOfLast { it <= width }.coerceAtLeast(0)
    }
}
