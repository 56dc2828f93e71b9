/*
 * Tells DiffUtil how gallery cells compare: identity is the runtime class plus uri, and content is
 * equals(), so two subclasses sharing a uri stay separate items.
 */
package adaptersupport

import androidx.recyclerview.widget.DiffUtil
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel

/**
 * Cells are the same item when they have the same kind and uri.
 */
object GalleryDiffCallback : DiffUtil.ItemCallback<UIGalleryItemModel>() {
    override fun areItemsTheSame(oldItem: UIGalleryItemModel, newItem: UIGalleryItemModel): Boolean =
        oldItem::class == newItem::class && oldItem.uri == newItem.uri

    override fun areContentsTheSame(oldItem: UIGalleryItemModel, newItem: UIGalleryItemModel): Boolean =
        oldItem == newItem
}
