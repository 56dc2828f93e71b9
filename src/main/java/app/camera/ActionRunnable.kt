package app.camera

import transport.WorkInitializerTask
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.core.impl.DeferrableSurfaces
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioStream
import androidx.camera.video.internal.audio.SilentAudioStream
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.helper.widget.Carousel
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.Fragment
import androidx.paging.LivePagedList
import com.dev.core.common.loading.LoadingIndicatorView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.d_2
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import com.google.common.util.concurrent.m1
import com.google.firebase.installations.FirebaseInstallations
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
 * Runs the action chosen by kind on target. Target must have the type that kind casts to, or run
 * throws ClassCastException.
 */
class ActionRunnable(private val target:Any,val kind:Int) : Runnable {

    /**
     * Wraps a plain function as kind 21, which only invokes it.
     */
    constructor(function: Function0<*>) : this(function, 21)

    override fun run() {
        when(kind){
            0->{
                (target as LoadingIndicatorView).performPendingAction()
            }
            1->{
                val initializer=target as WorkInitializer
                initializer.d.runCriticalSection(WorkInitializerTask(initializer, 4))
            }
            2->{
                Camera2CameraControl.d(target as Camera2CameraControl)
            }
            3->{
                (target as CameraStateRegistry.OnOpenAvailableListener).onOpenAvailable()
            }
            4->{
                (target as CameraStateRegistry.OnConfigureAvailableListener).onConfigureAvailable()
            }
            5->{
                DeferrableSurfaces.b(target as ListenableFuture<*>)
            }
            6->{
                Futures.g(target as CallbackToFutureAdapter.Completer<*>)
            }
            7->{
                DualSurfaceProcessor.d(target as DualSurfaceProcessor)
            }
            8->{
                DualSurfaceProcessorNode.a(target as DualSurfaceProcessorNode)
            }
            9->{
                ProcessCameraProvider.b(target as ProcessCameraProvider)
            }
            10->{
                SilentAudioStream.a(target as AudioStream.AudioStreamCallback)
            }
            11->{
                Carousel.a(target as Carousel)
            }
            12->{
                DefaultSpecialEffectsController.g(target as ArrayList<*>)
            }
            13->{
                Fragment.a(target as Fragment)
            }
            14->{
                LivePagedList.a(target as LivePagedList<*,*>)
            }
            15->{
                BottomAppBar.a(target as View)
            }
            16->{
                CarouselLayoutManager.a(target as CarouselLayoutManager)
            }
            17->{
                d_2.b(target as EditText)
            }
            18->{
                (target as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            }
            19->{
                val task=target as m1
                // Waits for task.d even if the thread is interrupted, so task.b executes after
                // that future finishes, whether it succeeded or failed.
                try {
                    Uninterruptibles.getUninterruptibly(task.d)
                } catch (e: Throwable) {
                    // the outcome is ignored; only completion matters
                }
                task.b.execute()
            }
            20->{
                FirebaseInstallations.d(target as FirebaseInstallations)
            }
            21->{
                (target as Function0<*>).invoke()
            }
            22->{
                val sheet=target as AttachmentPickerBottomSheet
                val view=sheet.floatingView
                // Clears any vertical offset before hiding; a sheet without a floating view is
                // left unchanged.
                if(view!=null){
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
                // null, and every later call on it is skipped.
                val provider=holder.cameraProviderFuture?.get()
                val preview=Preview.Builder().build()
                preview.setSurfaceProvider(holder.viewBinding.cameraView.surfaceProvider)
                try {
                    // Earlier bindings are cleared first; if that throws, the preview is never
                    // bound.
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
                        val previousObserver=holder.cameraStateObserver
                        // Removing the earlier observer keeps one observer per holder across
                        // rebinds, so state changes are not handled twice.
                        if(previousObserver!=null){
                            cameraState.removeObserver(previousObserver)
                        }
                        val observer=CameraStateObserver(holder)
                        holder.cameraStateObserver=observer
                        cameraState.observe(owner, observer)
                    }
                } catch (e: Exception) {
                    Log.e("Camera", "Use case binding failed", e)
                }
            }
            25->{
                val activity=target as CameraActivity
                // Taps within 500 ms of lastClickTime are ignored. With lastClickTime 1000 and a
                // current time of 1400, the gap is 400 ms, so nothing is requested. lastClickTime
                // is not updated here.
                if(System.currentTimeMillis()-activity.lastClickTime>=500L){
                    // Listener kinds 0, 1 and 2 go to the explanation, settings and result steps.
                    PermissionX.init(activity).permissions("android.permission.RECORD_AUDIO")
                        .onExplainRequestReason(ActivityPermissionListener(activity,0))
                        .onForwardToSettings(ActivityPermissionListener(activity,1))
                        .request(ActivityPermissionListener(activity,2))
                    // This flag is set as soon as the request starts, before any result arrives.
                    activity.audioPermissionRequested=true
                }
            }
            26->{
                val fragment=target as CameraFragment
                // This uses the same 500 ms tap guard as the activity branch; lastClickTime is not
                // updated here.
                if(System.currentTimeMillis()-fragment.lastClickTime>=500L){
                    PermissionX.init(fragment).permissions("android.permission.RECORD_AUDIO")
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
