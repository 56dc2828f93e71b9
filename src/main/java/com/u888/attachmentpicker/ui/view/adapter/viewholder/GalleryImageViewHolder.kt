/*
 * Image cell: bind loads the item's uri into the thumbnail, while the pick badge drawing and its
 * animations come from the shared GalleryMediaViewHolder base.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.u888.attachmentpicker.databinding.ItemGalleryMediaBinding
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

class GalleryImageViewHolder(viewBinding: ItemGalleryMediaBinding) : GalleryMediaViewHolder(viewBinding) {

    fun bind(item: UIGalleryItemModel.Image) {
        viewBinding.imageThumbnail.load(item.uri)
    }

    companion object {
        fun create(parent: ViewGroup) =
            GalleryImageViewHolder(ItemGalleryMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
