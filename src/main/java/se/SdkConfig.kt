/*
 * Pairs the partner config with a volatile init state that starts as NOT_INITIALIZED; update()
 * replaces the state, and other threads then read the new value.
 */
package se

/**
 * The SDK config of one init: the app's config and the init state.
 */
class SdkConfig(val config: PartnerConfig) {

    @Volatile
    private var state: InitState = InitState.NOT_INITIALIZED

    fun state(): InitState = state

    internal fun update(state: InitState) {
        this.state = state
    }
}
