/*
 * Runs one of several UI and camera actions as a Runnable, with kind choosing the action and the
 * type the untyped target is cast to. The actions include a loading indicator's pending action, a
 * bare function, hiding picker views, binding a back-camera preview and requesting audio
 * permission. Unknown kinds invoke a scale-animation callback, so each caller must pair the target
 * with the kind that matches its type.
 */
package app.camera

import android.Manifest
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import com.dev.core.common.loading.LoadingIndicatorView
import com.permissionx.guolindev.PermissionX
import com.u888.attachmentpicker.ui.extension.gone
import com.u888.attachmentpicker.ui.view.AttachmentPickerBottomSheet
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryAccessibleCameraViewHolder
import com.u888.attachmentpicker.ui.view.camera.CameraActivity
import com.u888.attachmentpicker.ui.view.camera.CameraFragment
import com.u888.attachmentpicker.ui.view.widget.LatchPickedAttachmentsView
import observer.CameraStateObserver
import permission.ActivityPermissionListener
import permission.FragmentPermissionListener
import animation.StartScaleAnimCallback

/**
 * A target whose type does not match its kind fails with ClassCastException only when run()
 * executes, not when the object is constructed.
 */
class ActionRunnable(private val target:Any,val kind:Int) : Runnable {

    /**
     * A plain function gets kind 21, whose branch just invokes it.
     */
    constructor(function: Function0<*>) : this(function, 21)

    override fun run() {
        when(kind){
            0->{
                (target as LoadingIndicatorView).performPendingAction()
            }
            21->{
                (target as Function0<*>).invoke()
            }
            22->{
                val sheet=target as AttachmentPickerBottomSheet
                val view=sheet.floatingView
                if(view!=null){
                    // Resets the vertical offset before hiding, so the view is back at its resting
                    // position when it is next shown.
                    view.translationY=0.0f
                    view.gone()
                }
            }
            23->{
                (target as LatchPickedAttachmentsView).gone()
            }
            24->{
                val holder=target as GalleryAccessibleCameraViewHolder
                // get() blocks until the provider future completes; a null future leaves provider
                // null, and every later call on it is skipped. A failed future (no camera) is
                // logged like a failed binding.
                val provider=try {
                    holder.cameraProviderFuture?.get()
                } catch (e: Exception) {
                    Log.e("Camera", "Use case binding failed", e)
                    return
                }
                val preview=Preview.Builder().build()
                preview.setSurfaceProvider(holder.viewBinding.cameraView.surfaceProvider)
                try {
                    // Earlier bindings are cleared before the new preview is bound, and a failure
                    // here is logged and ends the run before any binding.
                    provider?.unbindAll()
                } catch (e: Exception) {
                    Log.e("Camera", "Use case binding failed", e)
                    return
                }
                val owner=holder.lifecycleOwner
                try {
                    val camera=provider?.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview)
                    val cameraInfo=camera?.cameraInfo
                    if(cameraInfo!=null){
                        val cameraState=cameraInfo.cameraState
                        // Removing the observer saved by an earlier run keeps observers from
                        // piling up on the same camera state.
                        val previousObserver=holder.cameraStateObserver
                        if(previousObserver!=null){
                            cameraState.removeObserver(previousObserver)
                        }
                        val observer=CameraStateObserver(holder)
                        // Stored on the holder so the next run can find and remove it.
                        holder.cameraStateObserver=observer
                        cameraState.observe(owner, observer)
                    }
                } catch (e: Exception) {
                    Log.e("Camera", "Use case binding failed", e)
                }
            }
            25->{
                val activity=target as CameraActivity
                // A request starts only if at least 500 ms have passed since lastClickTime; for
                // example, a run 300 ms after it does nothing. This branch does not update
                // lastClickTime.
                if(System.currentTimeMillis()-activity.lastClickTime>=500L){
                    // Listener kinds 0, 1 and 2 handle the rationale prompt, the
                    // forward-to-settings prompt and the final result, in that order.
                    PermissionX.init(activity).permissions(Manifest.permission.RECORD_AUDIO)
                        .onExplainRequestReason(ActivityPermissionListener(activity,0))
                        .onForwardToSettings(ActivityPermissionListener(activity,1))
                        .request(ActivityPermissionListener(activity,2))
                    // Set once the request is issued, whatever the user later decides.
                    activity.audioPermissionRequested=true
                }
            }
            26->{
                val fragment=target as CameraFragment
                // Uses the same 500 ms guard and request flow as kind 25, with a fragment as the
                // host.
                if(System.currentTimeMillis()-fragment.lastClickTime>=500L){
                    PermissionX.init(fragment).permissions(Manifest.permission.RECORD_AUDIO)
                        .onExplainRequestReason(FragmentPermissionListener(fragment,0))
                        .onForwardToSettings(FragmentPermissionListener(fragment,1))
                        .request(FragmentPermissionListener(fragment,2))
                    fragment.audioPermissionRequested=true
                }
            }
            else->{
                (target as StartScaleAnimCallback).invoke()
            }
        }
    }
}
