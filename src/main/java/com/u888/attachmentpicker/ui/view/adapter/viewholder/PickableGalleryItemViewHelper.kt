/*
 * Pick-state contract implemented by GalleryMediaViewHolder, split into instant bind calls and
 * animated transitions.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

/**
 * Pick-state drawing of a gallery cell. order is the 1-based position of the item in the picked
 * list.
 */
interface PickableGalleryItemViewHelper {
    fun bindAsPicked(order: Int)
    fun bindAsUnpicked()
    fun setPickedOrder(order: Int)
    fun animateToPickedStatus(order: Int)
    fun animateToUnpickedStatus()
}
