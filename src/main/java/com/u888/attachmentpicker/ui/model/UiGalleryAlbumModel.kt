/*
 * A display model of one album, built from a GalleryAlbumResponse by its mapper.
 */
package com.u888.attachmentpicker.ui.model

import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes

/**
 * An album of the gallery. nameResId, when set, is shown instead of name. The "all videos" album
 * has no id.
 */
data class UiGalleryAlbumModel(
    val id: Long?,
    val name: String,
    @StringRes val nameResId: Int?,
    val coverUri: Uri,
    val itemsCount: Int
) {
    /**
     * The resource text wins when nameResId is set; otherwise name is used.
     */
    fun title(context: Context): String = nameResId?.let(context::getString) ?: name
}
