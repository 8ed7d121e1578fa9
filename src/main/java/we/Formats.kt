/*
 * Formatting helpers for diagnostics and signals.
 */
package we

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Formats {

    /** The text a diagnostic reports for [t]: its stack trace. */
    fun stackTrace(t: Throwable): String = t.stackTraceToString()

    /** The format of the time attributes sent with signals (ISO 8601, UTC). */
    fun signalDateFormat(): DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
