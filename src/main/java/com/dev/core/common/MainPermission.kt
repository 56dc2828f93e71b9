package com.dev.core.common

import android.content.Context
import app.permissions.CameraPermissions
import com.dev.core.common.webview.PermissionCallback
import com.dev.core.common.webview.PermissionsCheckListener
import com.karumi.dexter.Dexter

object MainPermission {
    val PERMISSION_CHAT: Array<String>
        get() = CameraPermissions()

    /**
     * onDone runs whatever the answer, so the file picker opens even when permissions are denied.
     */
    fun checkAndRequestPermissions(context: Context, permissions: List<String>, onDone: () -> Unit) {
        Dexter.withContext(context)
            .withPermissions(permissions)
            .withListener(PermissionsCheckListener(object : PermissionCallback {
                override fun onPermissionGranted() = onDone()
                override fun onPermissionDenied() = onDone()
            }))
            .check()
    }
}
