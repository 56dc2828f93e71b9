package com.dev.core.common.webview

interface PermissionCallback {
    fun onPermissionGranted()
    fun onPermissionDenied()
}
