/*
 * Creates view models by passing a saved-state handle to the one bound provider; the class
 * argument is never read, so every request yields that provider's type.
 */
package le

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import javax.inject.Inject

/**
 * The SDK's view-model factory: it hands the creation to the provider the graph binds.
 */
class ViewModelFactory @Inject constructor(
    private val provider: ViewModelFactoryProvider<*>,
) {
    fun <T : ViewModel> create(modelClass: Class<T>, handle: SavedStateHandle): ViewModel =
        provider.create(handle)

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, SavedStateHandle()) as T
}
