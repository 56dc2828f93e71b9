/*
 * Groups the runtime permissions the picker asks for and chooses media permissions by API level.
 * Below TIRAMISU (API 33) it uses the legacy storage permissions; from 33 on it uses
 * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO.
 */
package com.u888.attachmentpicker.ui.common

import android.os.Build
import android.os.Build.VERSION.SDK_INT

object AppPermission {

    const val CAMERA = android.Manifest.permission.CAMERA
    /**
     * Lazy, so the array is built once on first use; SDK_INT is fixed for the process, so the
     * cached choice stays valid.
     */
    val READ_EXTERNAL_STORAGE by lazy {
        when {
            SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            else -> arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO
            )
        }
    }

    /**
     * Both branches include CAMERA. Below TIRAMISU, WRITE_EXTERNAL_STORAGE is requested as well.
     */
    val READ_GALLERY by lazy {
        when {
            SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            else -> arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO
            )
        }
    }

}
