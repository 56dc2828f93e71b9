/*
 * Copies a GalleryAlbumResponse into a UiGalleryAlbumModel field by field.
 */
package com.u888.attachmentpicker.ui.model.mapper

import com.u888.attachmentpicker.data.response.GalleryAlbumResponse
import com.u888.attachmentpicker.ui.base.UiModelMapper
import com.u888.attachmentpicker.ui.model.UiGalleryAlbumModel

class UiGalleryAlbumModelMapper : UiModelMapper<GalleryAlbumResponse, UiGalleryAlbumModel> {
    /**
     * bucketId is always converted, so albums from this mapper never have the null id.
     */
    override fun map(from: GalleryAlbumResponse) = UiGalleryAlbumModel(
        from.bucketId.toLong(), from.bucketName, from.nameResId, from.latestItemUri, from.itemsCount
    )
}
