package com.dev.core.common.webview

interface SaveImageCallback {
    fun onSaveImageSuccess(urlImage: String?)
    fun onSaveImageFailure() {}
}
