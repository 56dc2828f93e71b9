/*
 * Runs one MainActivity action per instance, selected by kind. The actions are cancelling a
 * pending file pick, rechecking connectivity, setting up views, actions, observers and back
 * handling, destroying the WebView, or pausing and resuming it.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainActivity
import android.util.Log
import com.ixreren.vb68.presentation.helper.AnalyticsHelper

// kind selects which MainActivity action runs
class MainActionLambda(
    private val activity: MainActivity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Answering null tells the WebView file chooser the pick was cancelled; clearing
                // the field afterwards stops the same callback being answered twice.
                if (activity.filePathCallback != null) {
                    activity.filePathCallback?.onReceiveValue(null)
                    activity.filePathCallback = null
                }
            }
            1 -> activity.webViewModel.checkInternet()
            2 -> activity.initView()
            3 -> activity.initActions()
            4 -> activity.observeViewModel()
            5 -> activity.observerOnBackPressed()
            6 -> {
                activity.webView.apply {
                    clearHistory()
                    clearCache(true)
                    destroy()
                }
                // The binding is dropped only after the WebView is destroyed.
                activity._binding = null
            }
            7 -> {
                activity.webView.onPause()
                Log.d(activity.TAG, "onPause: ")
            }
            else -> {
                activity.webView.onResume()
                activity.webView.requestFocus()
                Log.d(activity.TAG, "onResume: ")

                activity.actionBar?.hide()
                AnalyticsHelper.trackScreenMain()
            }
        }
    }
}
