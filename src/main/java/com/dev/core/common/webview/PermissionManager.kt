package com.dev.core.common.webview

import android.app.Activity
import com.karumi.dexter.Dexter

class PermissionManager(private val activity: Activity) {
    fun requestPermissions(permissions: List<String>, callback: PermissionCallback) {
        Dexter.withContext(activity)
            .withPermissions(permissions)
            .withListener(PermissionsCheckListener(callback))
            .check()
    }
}
