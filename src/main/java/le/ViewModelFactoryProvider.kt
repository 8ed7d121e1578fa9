/*
 * One creation function per view-model type, taking only its saved-state handle.
 */
package le

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Creates one kind of view model, given its saved state.
 */
interface ViewModelFactoryProvider<T : ViewModel> {
    fun create(savedStateHandle: SavedStateHandle): T
}
