/*
 * Adapts a Dexter multi-permission check to a two-outcome PermissionCallback. The callback reports
 * granted only when every requested permission was granted; if even one is refused, it reports
 * denied.
 */
package com.dev.core.common.webview

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class PermissionsCheckListener(private val callback: PermissionCallback) : MultiplePermissionsListener {
    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>,
        token: PermissionToken
    ) {
        // Goes straight on to the system dialog without showing a rationale first.
        token.continuePermissionRequest()
    }

    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {
            callback.onPermissionGranted()
        } else {
            callback.onPermissionDenied()
        }
    }
}
