package le

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

object s_2 {

    private val LocalViewModelFactory = staticCompositionLocalOf<ViewModelFactory> {
        error("No view model factory found!")
    }

    /** Gives [factory] to the view models created in [content]. */
    @Composable
    fun a(factory: ViewModelFactory, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalViewModelFactory provides factory, content = content)
    }

    @Composable
    fun b(): ViewModelFactory = LocalViewModelFactory.current
}
