/*
 * Grid tile with a live camera preview. create inflates the tile layout, and bind asks CameraX for
 * the process camera provider. It then registers a listener that runs when that future completes.
 * The listener is handed this view holder, so the work done on completion can reach its binding
 * and lifecycleOwner.
 */
package com.u888.attachmentpicker.ui.view.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.callback.DispatchLambda
import app.camera.ActionRunnable
import com.google.common.util.concurrent.ListenableFuture
import com.u888.attachmentpicker.databinding.ItemGalleryCameraBinding
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel
import java.util.concurrent.Executor
import observer.CameraStateObserver

/**
 * The camera tile with a live preview, bound to lifecycleOwner once the camera provider is ready
 * (ActionRunnable kind 24, run on the main executor of DispatchLambda index 14).
 */
class GalleryAccessibleCameraViewHolder(
    val viewBinding: ItemGalleryCameraBinding,
    val lifecycleOwner: LifecycleOwner
) : RecyclerView.ViewHolder(viewBinding.root) {

    val context: Context get() = itemView.context
    /**
     * Replaced by a fresh getInstance future on every bind, so a rebound tile keeps only the
     * latest one; null until the first bind.
     */
    var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    var cameraStateObserver: CameraStateObserver? = null

    fun bind(item: UIGalleryItemModel.AccessibleCamera) {
        // The item carries nothing used here. addListener runs the runnable on the given executor
        // once the future completes, or right away if it already has.
        cameraProviderFuture = ProcessCameraProvider.getInstance(context).also {
            it.addListener(ActionRunnable(this, 24), DispatchLambda(this, 14).invoke() as Executor)
        }
    }

    companion object {
        fun create(parent: ViewGroup, lifecycleOwner: LifecycleOwner) = GalleryAccessibleCameraViewHolder(
            ItemGalleryCameraBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            lifecycleOwner
        )
    }
}
