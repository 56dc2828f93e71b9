/*
 * Shows a page's JavaScript alert as a native dialog with the message and a single OK button, and
 * logs the page URL under the activity's tag; MainWebChromeClient.onJsAlert runs it through
 * tryCatch.
 */
package app.presentation.actions

import android.webkit.JsResult
import androidx.appcompat.app.AlertDialog
import com.dev.core.utils.d
import com.ixreren.vb68.presentation.MainActivity

class JsAlertDialogAction(
    private val url: String?,
    private val activity: MainActivity,
    private val message: String?,
    private val result: JsResult?
) : () -> Unit {
    override fun invoke() {
        d(activity.TAG, "onJsAlert: $url")
        // OK confirms the alert; back or an outside touch cancels it, so the page never stays blocked.
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
            .setOnCancelListener { result?.cancel() }
            .show()
    }
}
