/*
 * Answers a page's request to open a new window. It builds a fresh WebView, hands it back to the
 * requesting WebView, and shows it in its own full-screen MDialogFragment.
 */
package com.ixreren.vb68.presentation

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class FragmentWebChromeClient(private val parentFragment: MDialogFragment) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val context = parentFragment.requireContext()
        // Create a new WebView
        val newWebView = WebView(context)

        val configuredWebView = parentFragment.downloadWebLazy.value.setSettingsWebView(newWebView, false, false)

        // Set WebViewClient for the new WebView
        configuredWebView.webViewClient = WebViewClient()

        // Hand the new WebView to the transport of this message
        val transport = resultMsg.obj as WebView.WebViewTransport
        // The transport must hold the new WebView before sendToTarget, which passes it back so
        // that the popup content loads into it.
        transport.webView = configuredWebView
        resultMsg.sendToTarget()

        // Show new WebView content in a full-screen DialogFragment
        MDialogFragment
            .newInstance(configuredWebView)
            .show(parentFragment.parentFragmentManager, "CustomDialog2")

        // Returning true tells WebView that a window was created.
        return true
    }
}
