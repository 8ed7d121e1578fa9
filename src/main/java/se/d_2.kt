package se

/**
 * The SDK config of one init: the app's config and the init state.
 */
class d_2(val config: c_2) {

    @Volatile
    private var state: b_2 = b_2.NOT_INITIALIZED

    fun b(): b_2 = state

    internal fun update(state: b_2) {
        this.state = state
    }
}
