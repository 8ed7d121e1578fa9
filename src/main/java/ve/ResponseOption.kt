/*
 * Read-only data for one response option. LayoutRepository fills it from JSON with empty strings,
 * false or CaptureOnly when values are missing, and url may stay null.
 */
package ve

/**
 * A response option of an offer: its button text, whether it is positive, what it does (open a
 * URL or only capture the response), and the signal its selection sends.
 */
class ResponseOption(
    val text: String,
    private val isPositive: Boolean,
    private val action: ResponseAction,
    private val url: String?,
    private val catalogItemId: String,
    private val instanceGuid: String,
    private val signalType: String
) {
    fun action(): ResponseAction = action

    fun catalogItemId(): String = catalogItemId

    /**
     * Kept as text; ResponseSignals.parse maps such a string to a ResponseSignal.
     */
    fun signalType(): String = signalType

    fun instanceGuid(): String = instanceGuid

    fun url(): String? = url

    fun isPositive(): Boolean = isPositive
}
