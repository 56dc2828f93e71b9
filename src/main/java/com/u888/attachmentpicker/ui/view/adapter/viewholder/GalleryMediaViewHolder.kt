/*
 * Base for the image and video cells. Both inflate the same media layout and draw their pick state
 * on its textPickedOrder badge. The bind methods set the state at once, while the animate methods
 * set it and then pop the badge, for a change the user just made.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.databinding.ItemGalleryMediaBinding

/**
 * The picked order badge shared by image and video cells: selected with the order number when
 * picked, an empty ring otherwise.
 */
abstract class GalleryMediaViewHolder(val viewBinding: ItemGalleryMediaBinding) :
    RecyclerView.ViewHolder(viewBinding.root), PickableGalleryItemViewHelper {

    override fun bindAsPicked(order: Int) = setPickedOrder(order)

    override fun bindAsUnpicked() {
        viewBinding.textPickedOrder.isSelected = false
        viewBinding.textPickedOrder.text = null
    }

    override fun setPickedOrder(order: Int) {
        viewBinding.textPickedOrder.isSelected = true
        viewBinding.textPickedOrder.text = order.toString()
    }

    override fun animateToPickedStatus(order: Int) {
        setPickedOrder(order)
        popBadge()
    }

    override fun animateToUnpickedStatus() {
        bindAsUnpicked()
        popBadge()
    }

    /**
     * Shrinks the badge to 60% size and grows it back to full size over 150 ms, so every pick
     * change visibly pops.
     */
    private fun popBadge() {
        viewBinding.textPickedOrder.apply {
            scaleX = 0.6F
            scaleY = 0.6F
            animate().scaleX(1F).scaleY(1F).setDuration(150L).start()
        }
    }
}
