/*
 * Reports whether camera access and gallery access are currently granted, each as a boolean.
 */
package com.u888.attachmentpicker.ui.common

interface PermissionChecker {
    fun hasCameraPermission(): Boolean

    fun hasGalleryPermission(): Boolean
}
