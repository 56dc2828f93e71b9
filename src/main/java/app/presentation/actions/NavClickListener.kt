/*
 * Runs one browser-style navigation button against the fragment's web view: back and forward do
 * nothing at the ends of history, and refresh reloads the page. Home ends in FragmentTask kind 1
 * dismissing the dialog. Nothing happens while the web view is null.
 */
package app.presentation.actions

import android.view.View
import com.ixreren.vb68.presentation.MDialogFragment

class NavClickListener(
    private val fragment: MDialogFragment,
    private val type: ButtonType
) : View.OnClickListener {

    enum class ButtonType { FORWARD, GOBACK, REFRESH, HOME }

    override fun onClick(v: View?) {
        val webView = fragment.webView ?: return
        when (type) {
            ButtonType.FORWARD -> if (webView.canGoForward()) webView.goForward()
            ButtonType.GOBACK -> if (webView.canGoBack()) webView.goBack()
            ButtonType.REFRESH -> webView.reload()
            // Home leaves the popup for the main page, after the same confirm as Back
            ButtonType.HOME -> fragment.showConfirmDialog(FragmentTask(fragment, 1))
        }
    }
}
