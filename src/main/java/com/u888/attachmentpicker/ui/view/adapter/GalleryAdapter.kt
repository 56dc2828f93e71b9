/*
 * Shows paged gallery entries of six kinds, mapping each subclass of UIGalleryItemModel to a view
 * type and a matching holder. No pick state is kept here: each bind asks GalleryViewModel whether
 * the item's uri is picked and at what order. Binds that carry a payload only redraw the pick
 * badge of pickable holders. onPickClick toggles the pick in the view model first and then
 * animates the helper to the resulting state.
 */
package com.u888.attachmentpicker.ui.view.adapter

import adaptersupport.GalleryDiffCallback
import adaptersupport.PickListener
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.ui.extension.setSafeClickListener
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryAccessibleCameraViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryImageViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryInaccessibleCameraViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryInaccessibleViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryInvalidViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryVideoViewHolder
import com.u888.attachmentpicker.ui.view.adapter.viewholder.PickableGalleryItemViewHelper
import com.u888.attachmentpicker.ui.viewmodel.GalleryViewModel

/**
 * Rows are diffed with GalleryDiffCallback, and lifecycleOwner goes only to the accessible camera
 * holder.
 */
class GalleryAdapter(
    private val viewModel: GalleryViewModel,
    private val lifecycleOwner: LifecycleOwner
) : PagingDataAdapter<UIGalleryItemModel, RecyclerView.ViewHolder>(GalleryDiffCallback) {

    companion object {
        const val ITEM_VIEW_TYPE_IMAGE = 1
        const val ITEM_VIEW_TYPE_VIDEO = 2
        const val ITEM_VIEW_TYPE_ACCESSIBLE_CAMERA = 3
        const val ITEM_VIEW_TYPE_INACCESSIBLE_CAMERA = 4
        const val ITEM_VIEW_TYPE_INVALID = 5
        const val ITEM_VIEW_TYPE_INACCESSIBLE = 6

        /**
         * The three-argument onBindViewHolder matches these payload markers as substrings of the
         * payload's toString.
         */
        const val PAYLOAD_PICKED_ORDER_CHANGED = "picked_order_changed"
        const val PAYLOAD_PICKED_ITEM_UNPICKED = "picked_item_unpicked"
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem returns null for an entry whose page is not loaded yet, and such a row is left
        // unbound.
        val item = getItem(position) ?: return
                when (holder) {
                    is GalleryImageViewHolder -> {
                        // The cast matches because getItemViewType chose this holder's type from
                        // the same subclass.
                        holder.bind(item as UIGalleryItemModel.Image)
                        // A picked item whose order the view model returns as null gets no picked
                        // binding.
                        if (viewModel.isGalleryItemPicked(item.uri)) {
                            viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                                holder.bindAsPicked(
                                    it
                                )
                            }
                        } else {
                            holder.bindAsUnpicked()
                        }
                        // The same check runs again, this time setting only the order number on
                        // picked items.
                        if (viewModel.isGalleryItemPicked(item.uri)) {
                            viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                                holder.setPickedOrder(it)
                            }
                        } else {
                            holder.bindAsUnpicked()
                        }
                        // The listener is built on every bind, so it holds the item now shown in
                        // this reused row.
                        holder.viewBinding.touchPickingStatus.setOnClickListener(
                            PickListener(
                                this,
                                holder, item, 0
                            )
                        )
                    }

                    is GalleryVideoViewHolder -> {
                        // Video rows follow the same picked and unpicked steps as image rows.
                        holder.bind(item as UIGalleryItemModel.Video)
                        if (viewModel.isGalleryItemPicked(item.uri)) {
                            viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                                holder.bindAsPicked(
                                    it
                                )
                            }
                        } else {
                            holder.bindAsUnpicked()
                        }

                        if (viewModel.isGalleryItemPicked(item.uri)) {
                            viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                                holder.setPickedOrder(it)
                            }
                        } else {
                            holder.bindAsUnpicked()
                        }
                        holder.viewBinding.touchPickingStatus.setOnClickListener(
                            PickListener(this, holder, item, 1)
                        )
                    }

                    is GalleryAccessibleCameraViewHolder -> {
                        // The camera, invalid and inaccessible kinds are not pickable; a tap on
                        // the whole row goes to GalleryViewModel.onGalleryItemClick through
                        // onItemClick.
                        holder.bind(item as UIGalleryItemModel.AccessibleCamera)
                        holder.viewBinding.root.setSafeClickListener { onItemClick(item) }
                    }

                    is GalleryInaccessibleCameraViewHolder -> {
                        holder.bind(item as UIGalleryItemModel.InaccessibleCamera)
                        holder.viewBinding.root.setSafeClickListener {
                            onItemClick(item)
                        }

                    }

                    is GalleryInvalidViewHolder -> {
                        holder.bind(item as UIGalleryItemModel.Invalid)
                        holder.viewBinding.root.setSafeClickListener { onItemClick(item) }
                    }

                    is GalleryInaccessibleViewHolder -> {
                        holder.bind(item as UIGalleryItemModel.Inaccessible)
                        holder.viewBinding.root.setSafeClickListener {
                            onItemClick(item)
                        }
                    }

                }
    }


    override fun getItemViewType(position: Int): Int {
        // An entry not yet loaded matches no branch and falls back to the base adapter's view
        // type.
        return when (getItem(position)) {
            is UIGalleryItemModel.AccessibleCamera -> ITEM_VIEW_TYPE_ACCESSIBLE_CAMERA
            is UIGalleryItemModel.Image -> ITEM_VIEW_TYPE_IMAGE
            is UIGalleryItemModel.Inaccessible -> ITEM_VIEW_TYPE_INACCESSIBLE
            is UIGalleryItemModel.InaccessibleCamera -> ITEM_VIEW_TYPE_INACCESSIBLE_CAMERA
            is UIGalleryItemModel.Invalid -> ITEM_VIEW_TYPE_INVALID
            is UIGalleryItemModel.Video -> ITEM_VIEW_TYPE_VIDEO
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type outside the six constants throws IllegalStateException.
        return when (viewType) {
            ITEM_VIEW_TYPE_IMAGE -> GalleryImageViewHolder.create(parent)
            ITEM_VIEW_TYPE_VIDEO -> GalleryVideoViewHolder.create(parent)
            ITEM_VIEW_TYPE_ACCESSIBLE_CAMERA -> GalleryAccessibleCameraViewHolder.create(
                parent,
                lifecycleOwner
            )

            ITEM_VIEW_TYPE_INACCESSIBLE_CAMERA -> GalleryInaccessibleCameraViewHolder.create(parent)
            ITEM_VIEW_TYPE_INVALID -> GalleryInvalidViewHolder.create(parent)
            ITEM_VIEW_TYPE_INACCESSIBLE -> GalleryInaccessibleViewHolder.create(parent)
            else -> throw IllegalStateException("Have no ViewHolder supports for viewType: $viewType")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is read. A payload whose text contains "picked_order_changed"
        // refreshes just the order number from the view model. One containing
        // "picked_item_unpicked" resets the holder, and one containing both does both. Empty
        // payload lists and holders that are not PickableGalleryItemViewHelper go to super, which
        // runs the full two-argument bind.
        if (payloads.isNotEmpty() && holder is PickableGalleryItemViewHelper) {
            val item = getItem(position) ?: return
            val patches = payloads.firstOrNull()

            if (patches?.toString()?.contains(PAYLOAD_PICKED_ORDER_CHANGED) == true) {
                viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                    holder.setPickedOrder(it)
                }
            }
            if (patches?.toString()?.contains(PAYLOAD_PICKED_ITEM_UNPICKED) == true) {
                holder.bindAsUnpicked()
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Forwards the click unchanged; the view model decides what each kind of entry does.
     */
    private fun onItemClick(item: UIGalleryItemModel) {
        viewModel.onGalleryItemClick(item)
    }

    /**
     * Pick Logic
     */

    fun onPickClick(helper: PickableGalleryItemViewHelper, item: UIGalleryItemModel) {
        // A false result means the toggle did not happen, so the row keeps its current look and no
        // animation runs.
        val isPickSuccess = viewModel.togglePickStatus(item.uri)
        if (!isPickSuccess) {
            return
        }
        // After a successful toggle this check reports the new state, which decides the direction
        // of the animation.
        if (viewModel.isGalleryItemPicked(item.uri)) {
            // The item is now picked -> animate to its picked order
            viewModel.getPickedGalleryItemOrder(item.uri)?.let {
                helper.animateToPickedStatus(it)
            }
        } else {
            // The item is now unpicked -> animate back to the unpicked status
            helper.animateToUnpickedStatus()
        }
    }

}
