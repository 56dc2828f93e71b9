/*
 * Answers a WebView request for a new window. It creates a fresh WebView, configures it through
 * the fragment's downloadWebLazy helper, hands it back through the message's WebViewTransport, and
 * shows it in a new MDialogFragment.
 */
package com.ixreren.vb68.presentation

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class NewWindowAction(
    private val fragment: MDialogFragment,
    private val message: Message?,
) : () -> Unit {

    override fun invoke() {
        // Xử lý việc tạo cửa sổ mới
        val newWebView = WebView(fragment.requireContext())

        val configuredWebView = fragment.downloadWebLazy.value.setSettingsWebView(
            newWebView,
            false,
            false
        )

        configuredWebView.apply {
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {}
        }

        // Tạo một cửa sổ mới dựa trên trình duyệt hiện tại
        message?.let {
            // The message's obj is cast to WebViewTransport, and the new view is set on it before
            // sendToTarget, so the requesting WebView receives the configured view.
            val transport = it.obj as WebView.WebViewTransport
            transport.webView = configuredWebView
            it.sendToTarget()
        }

        val customDialog = MDialogFragment.newInstance(configuredWebView)
        customDialog.show(fragment.parentFragmentManager, "CustomDialog3")
    }
}
