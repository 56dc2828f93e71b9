/*
 * Turns each MediaResponse into the gallery cell type that shows it.
 */
package com.u888.attachmentpicker.ui.model.mapper

import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.ui.base.UiModelMapper
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

class UiGalleryItemModelMapper : UiModelMapper<MediaResponse, UIGalleryItemModel> {
    /**
     * There is no else branch, so every media type must be listed here. Audio becomes Invalid and
     * keeps its uri.
     */
    override fun map(from: MediaResponse): UIGalleryItemModel = when (val type = from.mediaType) {
        MediaResponse.MediaType.Image -> UIGalleryItemModel.Image(from.uri)
        is MediaResponse.MediaType.Video -> UIGalleryItemModel.Video(from.uri, type.duration)
        is MediaResponse.MediaType.Audio -> UIGalleryItemModel.Invalid(from.uri)
    }
}
