/*
 * Starts a VIEW intent for a URL and reports the outcome through two callbacks instead of
 * throwing.
 */
package we

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.raltetia.core.ui.UiEvent

object ExternalUrlOpener {

    /** Opens [url] in the app that handles it, usually a browser. */
    fun openExternalUrl(
        context: Context,
        url: String,
        onSuccess: () -> Unit,
        onError: (UiEvent.UrlError) -> Unit,
    ) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A non-activity context cannot start an activity without a task of its own, so the
        // new-task flag is added.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            onSuccess()
        } catch (e: ActivityNotFoundException) {
            onError(UiEvent.UrlError(e, false))
        }
    }
}
