/*
 * Creates a child WebView when a page asks for a new window, returns it to WebView through the
 * transport message, then shows it in an MDialogFragment.
 */
package com.ixreren.vb68.presentation

import android.os.Message
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

class CreateWindowAction(
    private val activity: MainActivity,
    private val resultMsg: Message?
) : () -> Unit {

    override fun invoke() {
        Log.d(activity.TAG, "onCreateWindow: ")

        val newWebView = WebView(activity).let {
            activity.downloadWebView.setSettingsWebView(it, true, true)
        }

        newWebView.webViewClient = WebViewClient()

        newWebView.webChromeClient = WebChromeWindowClient(
            activity,
            newWebView
        )

        // Gửi WebView vào window mới
        resultMsg?.let { msg ->
            val transport = msg.obj as WebView.WebViewTransport
            // The message object is the WebViewTransport that WebView supplies; the new view must
            // be set before sendToTarget, which sends the pending window load into it.
            transport.webView = newWebView
            msg.sendToTarget()
        }

        val dialogFragment = MDialogFragment.newInstance(newWebView)

        dialogFragment.show(
            activity.supportFragmentManager,
            "CustomDialog1"
        )
    }
}
