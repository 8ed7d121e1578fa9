package se

/**
 * The SDK config of one init: the app's config, the init state and the feature flags that the
 * init response switched on.
 */
class d_2(val config: c_2) {

    @Volatile
    private var state: b_2 = b_2.NOT_INITIALIZED

    @Volatile
    private var featureFlags: Map<String, Boolean> = emptyMap()

    fun b(): b_2 = state

    fun d(key: String): Boolean = featureFlags[key] == true

    internal fun update(state: b_2, featureFlags: Map<String, Boolean> = this.featureFlags) {
        this.featureFlags = featureFlags
        this.state = state
    }
}
