package qe

/**
 * The layout response for one execute: its plugins, the page ids the timings report and the
 * layout (id, token, instance) that every signal of the placement names.
 */
class b0_2(
    val plugins: List<re.a_2>,
    val logData: LogData?,
    private val sessionId: String?,
    private val pageInstanceGuid: String?,
    val layoutModel: a_2
) {
    fun a(): String? = pageInstanceGuid

    fun b(): LogData? = logData

    fun c(): String? = sessionId

    class LogData(val placementId: String?) {
        fun a(): String? = placementId
    }

    class a_2(
        private val layoutId: String,
        private val token: Token,
        private val instanceGuid: String
    ) {
        fun b(): Token = token

        fun c(): String = layoutId

        fun d(): String = instanceGuid
    }

    class Token(private val jwt: String) {
        fun a(): String = jwt
    }
}
