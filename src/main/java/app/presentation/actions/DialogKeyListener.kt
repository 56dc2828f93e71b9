/*
 * Gives the dialog's Back key to its web view: on key up it goes back one page, or, with no
 * history, asks to confirm through FragmentTask kind 1, which dismisses the dialog.
 */
package app.presentation.actions

import android.content.DialogInterface
import android.view.KeyEvent
import com.ixreren.vb68.presentation.MDialogFragment

class DialogKeyListener(private val fragment: MDialogFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false for other keys leaves them to the dialog's default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        // Both the down and the up event are consumed; the action runs once, on up.
        if (event?.action == KeyEvent.ACTION_UP) {
            val webView = fragment.webView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                fragment.showConfirmDialog(FragmentTask(fragment, 1))
            }
        }
        return true
    }
}
