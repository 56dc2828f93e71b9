/*
 * Web view callbacks for the dialog's page: new windows go to NewWindowAction, load progress
 * drives the dialog's progress bar, and file choosers are held in filePathCallback until the
 * fragment's permission check leads to an answer.
 */
package app.presentation.actions

import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixreren.vb68.presentation.MDialogFragment
import com.ixreren.vb68.presentation.NewWindowAction
import com.ixreren.vb68.presentation.helper.tryCatch

class DialogWebChromeClient(private val fragment: MDialogFragment) : WebChromeClient() {

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        tryCatch(NewWindowAction(fragment, resultMsg))
        // true means the app takes over creating the window, through the action that received
        // resultMsg.
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        fragment.binding.progressBar.apply {
            progress = newProgress
            // The bar hides at 100 and reappears on any lower value, so a new page load shows it
            // again.
            visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // A pending chooser is answered as cancelled before the new callback is taken
        fragment.filePathCallback?.onReceiveValue(null)
        fragment.filePathCallback = filePathCallback
        fragment.checkAndRequestPermissions()
        // true commits the app to answering filePathCallback later, either with files or with
        // null.
        return true
    }
}
