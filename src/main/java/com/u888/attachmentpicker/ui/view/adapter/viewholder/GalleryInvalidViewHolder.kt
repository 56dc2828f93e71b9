/*
 * Tile for media that cannot be shown: bind ignores the item and only sets the shared tile
 * layout's title to the invalid-media text.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.ItemGalleryTileBinding
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

class GalleryInvalidViewHolder(val viewBinding: ItemGalleryTileBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bind(item: UIGalleryItemModel.Invalid) {
        viewBinding.textTitle.setText(R.string.picker_invalid_media)
    }

    companion object {
        fun create(parent: ViewGroup) =
            GalleryInvalidViewHolder(ItemGalleryTileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
