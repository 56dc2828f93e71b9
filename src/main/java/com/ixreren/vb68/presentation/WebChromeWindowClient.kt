/*
 * Handles a page's request for a new window by preparing a WebView, handing it back through the
 * message's transport and showing it in an MDialogFragment.
 */
package com.ixreren.vb68.presentation

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class WebChromeWindowClient(
    private val activity: MainActivity,
    private val webView: WebView
) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val newWebView = activity.downloadWebView.setSettingsWebView(webView, true, true)
        // A plain WebViewClient keeps navigation inside this WebView, without the activity's own
        // client.
        newWebView.webViewClient = WebViewClient()
        val transport = resultMsg.obj as WebView.WebViewTransport
        // The transport must hold the WebView before sendToTarget, so the page's new window opens
        // in it; returning true then tells WebView the window was created.
        transport.webView = newWebView
        resultMsg.sendToTarget()

        MDialogFragment.newInstance(newWebView)
            .show(activity.supportFragmentManager, "CustomDialog")

        return true
    }

}
