package ve

/**
 * A response option of an offer: its button text, whether it is positive, what it does (open a
 * URL or only capture the response), and the signal its selection sends.
 */
class z0_2(
    val text: String,
    private val isPositive: Boolean,
    private val action: a_2,
    private val url: String?,
    private val catalogItemId: String,
    private val instanceGuid: String,
    private val signalType: String
) {
    fun a(): a_2 = action

    fun b(): String = catalogItemId

    fun c(): String = signalType

    fun d(): String = instanceGuid

    fun e(): String? = url

    fun f(): Boolean = isPositive
}
