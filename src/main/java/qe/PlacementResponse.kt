/*
 * Holds the parsed layout answer as read-only data reached through accessors. LayoutRepository
 * builds it from JSON, putting empty strings where the layout's ids or token are missing.
 */
package qe

/**
 * The layout response for one execute: its plugins, the page ids the timings report and the
 * layout (id, token, instance) that every signal of the placement names.
 */
class PlacementResponse(
    val plugins: List<re.Plugin>,
    val logData: LogData?,
    private val sessionId: String?,
    private val pageInstanceGuid: String?,
    val layoutModel: Layout
) {
    fun pageInstanceGuid(): String? = pageInstanceGuid

    fun sessionId(): String? = sessionId

    class LogData(val placementId: String?)

    /**
     * All three values are non-null; LayoutRepository fills any absent ones with empty strings.
     */
    class Layout(
        private val layoutId: String,
        private val token: Token,
        private val instanceGuid: String
    ) {
        fun token(): Token = token

        fun layoutId(): String = layoutId

        fun instanceGuid(): String = instanceGuid
    }

    class Token(private val jwt: String) {
        fun jwt(): String = jwt
    }
}
