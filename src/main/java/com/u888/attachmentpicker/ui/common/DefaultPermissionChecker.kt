/*
 * Answers permission questions by asking ContextCompat whether each permission is granted for the
 * given context.
 */
package com.u888.attachmentpicker.ui.common

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class DefaultPermissionChecker(private val context: Context) : PermissionChecker {

    override fun hasCameraPermission() = isGranted(AppPermission.CAMERA)

    /**
     * Every listed permission must be granted; an empty list gives true.
     */
    override fun hasGalleryPermission() = AppPermission.READ_EXTERNAL_STORAGE.all(::isGranted)

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
