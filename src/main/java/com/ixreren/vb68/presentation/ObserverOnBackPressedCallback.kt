/*
 * Sends Back into the WebView's history first and, when there is none, passes the press on to the
 * dispatcher's next handler.
 */
package com.ixreren.vb68.presentation

import androidx.activity.OnBackPressedCallback

class ObserverOnBackPressedCallback(private val activity: MainActivity) :
    OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack()
        } else {
            // With no page to go back to, Back leaves the activity as usual
            isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }

}
