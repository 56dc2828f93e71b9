/*
 * Adapts a WebView PermissionRequest to PermissionCallback: a grant passes back every resource the
 * page asked for, and a denial rejects the whole request.
 */
package com.ixreren.vb68.presentation

import android.webkit.PermissionRequest
import com.dev.core.common.webview.PermissionCallback

class PermissionRequestCallback(private val request: PermissionRequest) : PermissionCallback {
    override fun onPermissionDenied() {
        request.deny()
    }

    override fun onPermissionGranted() {
        request.grant(request.resources)
    }

}
