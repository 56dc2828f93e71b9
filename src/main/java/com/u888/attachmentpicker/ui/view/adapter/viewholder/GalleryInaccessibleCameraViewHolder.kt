package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.ItemGalleryTileBinding
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

class GalleryInaccessibleCameraViewHolder(val viewBinding: ItemGalleryTileBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bind(item: UIGalleryItemModel.InaccessibleCamera) {
        viewBinding.textTitle.setText(R.string.picker_allow_camera)
    }

    companion object {
        fun create(parent: ViewGroup) =
            GalleryInaccessibleCameraViewHolder(ItemGalleryTileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
