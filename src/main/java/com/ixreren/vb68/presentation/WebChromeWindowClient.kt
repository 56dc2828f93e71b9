package com.ixreren.vb68.presentation

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref

class WebChromeWindowClient(
    private val activity: MainActivity,
    private val webViewRef: Ref.ObjectRef<WebView>
) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val newWebView = activity.downloadWebView.setSettingsWebView(webViewRef.element, true, true)
        newWebView.webViewClient = WebViewClient()
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()

        MDialogFragment.newInstance(newWebView)
            .show(activity.supportFragmentManager, "CustomDialog")

        return true
    }

}
