/*
 * Compose helpers for a placement screen. One is a remembered launcher that opens a
 * CustomTabRequest's URL through a private ActivityResultContract. The other picks dark mode from
 * the partner's ColorMode before falling back to the system theme.
 */
package ie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.raltetia.core.ui.UiEvent

object ScreenHelpers {

    /**
     * A launcher opening a URL in a custom tab; [onResult] hears true when the tab is closed. A
     * launch that fails throws from launch() itself, so [onError] is for the caller's use.
     */
    @Composable
    fun rememberCustomTabLauncher(
        onResult: (Boolean) -> Unit,
        @Suppress("UNUSED_PARAMETER") onError: (UiEvent.UrlError) -> Unit,
    ): ManagedActivityResultLauncher<CustomTabRequest, Boolean> =
        rememberLauncherForActivityResult(CustomTabContract, onResult)

    /** Whether the placement is drawn dark, given the partner's override. */
    @Composable
    fun isDarkMode(mode: se.ColorMode?): Boolean =
        when (mode) {
            // LIGHT and DARK force the answer; SYSTEM or a null mode falls through to
            // isSystemInDarkTheme().
            se.ColorMode.LIGHT -> false
            se.ColorMode.DARK -> true
            else -> isSystemInDarkTheme()
        }

    private object CustomTabContract : ActivityResultContract<CustomTabRequest, Boolean>() {
        /**
         * Builds a plain ACTION_VIEW intent for the URL with a null session Bundle extra;
         * moveToNextOffer is not read when building it.
         */
        override fun createIntent(context: Context, input: CustomTabRequest): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(input.url))
                .putExtra(EXTRA_SESSION, null as Bundle?)

        /**
         * Any result code or intent, a cancelled one included, parses as true, so onResult always
         * hears true when the launched activity returns.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean = true
    }

    private const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
}
