/*
 * Fills one file row from an ItemFileModel; create inflates the row for a RecyclerView.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.net.Uri
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.databinding.ItemFileBinding
import com.u888.attachmentpicker.ui.extension.getFileType
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.model.ItemFileModel

/**
 * A file row: a thumbnail for images and videos, an icon otherwise, the name and, for real files,
 * the size. Placeholder rows (no file behind them) show only their name.
 */
class FileViewHolder(val viewBinding: ItemFileBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bind(item: ItemFileModel) {
        viewBinding.textName.text = item.name
        // isFile is false for directories and missing paths, so those get an empty size instead of
        // a length of 0.
        viewBinding.textSize.text =
            if (item.file.isFile) Formatter.formatShortFileSize(itemView.context, item.file.length()) else ""
        // The type comes only from the lowercased extension, so photo.JPG gets a thumbnail and a
        // file with no extension gets the generic icon.
        when (item.file.getFileType()) {
            FileType.IMAGE.values, FileType.VIDEO.values -> viewBinding.itemFileBrowserImgIcon.load(Uri.fromFile(item.file))
            FileType.AUDIO.values -> viewBinding.itemFileBrowserImgIcon.load(R.drawable.ic_audio)
            else -> viewBinding.itemFileBrowserImgIcon.load(R.drawable.ic_file)
        }
    }

    companion object {
        /**
         * attachToParent stays false because RecyclerView adds the row itself; parent is passed
         * for its layout params.
         */
        fun create(parent: ViewGroup) =
            FileViewHolder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
