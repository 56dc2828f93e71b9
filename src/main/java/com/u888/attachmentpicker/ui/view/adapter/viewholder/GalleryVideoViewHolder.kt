/*
 * Video cell: bind loads the thumbnail, writes the video length into the duration label and makes
 * that label visible.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.u888.attachmentpicker.databinding.ItemGalleryMediaBinding
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.extension.visible
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

class GalleryVideoViewHolder(viewBinding: ItemGalleryMediaBinding) : GalleryMediaViewHolder(viewBinding) {

    fun bind(item: UIGalleryItemModel.Video) {
        viewBinding.imageThumbnail.load(item.uri)
        // duration is in milliseconds, and the division truncates to whole seconds. For example,
        // 125900 ms becomes 125 s, which formatElapsedTime shows as 02:05.
        viewBinding.textDuration.text = DateUtils.formatElapsedTime(item.duration / DateUtils.SECOND_IN_MILLIS)
        viewBinding.textDuration.visible()
    }

    companion object {
        fun create(parent: ViewGroup) =
            GalleryVideoViewHolder(ItemGalleryMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
