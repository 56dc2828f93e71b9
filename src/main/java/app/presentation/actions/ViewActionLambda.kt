/*
 * Runs one of three UI actions on untyped arguments that each kind casts as needed. Kind 0
 * navigates the WebView back, and kind 1 reloads the activity's currentUrl. Any other kind shows a
 * notification built from a message map.
 */
package app.presentation.actions

import com.ixreren.vb68.databinding.ActivityMainBinding
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.service.MyFirebaseMessagingService

class ViewActionLambda(private val payload: Any?, private val binding: Any?, private val kind: Int) : () -> Unit {
    /**
     * Shorthand for kind 1, the currentUrl reload.
     */
    constructor(activity: MainActivity, binding: ActivityMainBinding) : this(activity, binding, 1)

    override fun invoke() {
        when (kind) {
            0 -> (payload as MainActivity).goBackIfPossible((binding as ActivityMainBinding).webView)
            1 -> (binding as ActivityMainBinding).webView.loadUrl((payload as MainActivity).currentUrl)
            else -> {
                // A missing or null title or body falls back to "SampleApp".
                val map = payload as Map<*, *>
                (binding as MyFirebaseMessagingService).showNotification((map["title"] as String?) ?: "SampleApp", (map["body"] as String?) ?: "SampleApp")
            }
        }
    }
}
