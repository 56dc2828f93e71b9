package com.dev.core.common.webview

import android.widget.Toast

class DownloadCompleteCallback(private val downloadWebView: DownloadWebView) : SaveImageCallback {
    override fun onSaveImageSuccess(urlImage: String?) = toast(downloadWebView.stringSaveImageSuccess)

    override fun onSaveImageFailure() = toast(downloadWebView.stringSaveImageFailure)

    private fun toast(text: String) =
        Toast.makeText(downloadWebView.mActivity.applicationContext, text, Toast.LENGTH_SHORT).show()
}
