/*
 * Forwards a click on a gallery cell's pick corner to GalleryAdapter.onPickClick with the cell's
 * helper and item, so all pick logic stays in the adapter.
 */
package adaptersupport

import android.view.View
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel
import com.u888.attachmentpicker.ui.view.adapter.GalleryAdapter
import com.u888.attachmentpicker.ui.view.adapter.viewholder.PickableGalleryItemViewHelper

/**
 * The pick corner of a gallery cell; kind 0 is an image cell and 1 a video cell, both toggle the
 * same way.
 */
class PickListener(
    private val adapter: GalleryAdapter,
    private val holder: PickableGalleryItemViewHelper,
    private val item: UIGalleryItemModel,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onPickClick(holder, item)
    }
}
