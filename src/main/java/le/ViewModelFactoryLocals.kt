/*
 * Passes a ViewModelFactory down the composition through a static local; provide() sets it for a
 * content block, and current() reads it there.
 */
package le

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

object ViewModelFactoryLocals {

    private val LocalViewModelFactory = staticCompositionLocalOf<ViewModelFactory> {
        error("No view model factory found!")
    }

    /** Gives [factory] to the view models created in [content]. */
    @Composable
    fun provide(factory: ViewModelFactory, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalViewModelFactory provides factory, content = content)
    }

    /**
     * Must be read inside provide()'s content; anywhere else the local's default throws.
     */
    @Composable
    fun current(): ViewModelFactory = LocalViewModelFactory.current
}
