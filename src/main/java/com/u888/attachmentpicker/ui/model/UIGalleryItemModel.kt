/*
 * Models each gallery grid cell as one sealed type, so a when over it can cover every case.
 */
package com.u888.attachmentpicker.ui.model

import android.net.Uri

/**
 * A cell of the gallery grid. The tiles that show no media carry Uri.EMPTY.
 */
sealed class UIGalleryItemModel {
    /**
     * This value is not unique for the three objects, which all report Uri.EMPTY, so tell them
     * apart by type.
     */
    abstract val uri: Uri

    data class Image(override val uri: Uri) : UIGalleryItemModel()
    data class Video(override val uri: Uri, val duration: Long) : UIGalleryItemModel()
    data class Invalid(override val uri: Uri) : UIGalleryItemModel()

    object AccessibleCamera : UIGalleryItemModel() {
        override val uri: Uri get() = Uri.EMPTY
    }

    object InaccessibleCamera : UIGalleryItemModel() {
        override val uri: Uri get() = Uri.EMPTY
    }

    object Inaccessible : UIGalleryItemModel() {
        override val uri: Uri get() = Uri.EMPTY
    }
}
