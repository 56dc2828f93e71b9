/*
 * Full-screen camera dialog built on CameraX. Once CAMERA is granted, bindCamera binds a preview,
 * a photo use case and a video use case to the view's lifecycle. The capture button decides by
 * press length: a release within 500 ms takes a photo, while a longer hold lets the timer runnable
 * start a recording and tick every second until release. Either capture is saved to MediaStore and
 * ends in showCaptured, which stores savedUri and switches to review mode. From review mode the
 * check button hands the uri on. onDestroyView stops the timer and the recording and unbinds the
 * camera.
 */
package com.u888.attachmentpicker.ui.view.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import app.camera.ActionRunnable
import com.permissionx.guolindev.PermissionX
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.FragmentCameraBinding
import com.u888.attachmentpicker.ui.base.BaseDialogFragment
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.extension.tryCatch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The dialog twin of CameraActivity: tap for a photo, hold for a video, and the confirmed uri goes
 * to the parent fragment (or else the activity) as CameraActivity.ResultHandler.
 */
class CameraFragment : BaseDialogFragment<FragmentCameraBinding>() {

    override val layoutRes: Int = R.layout.fragment_camera

    /**
     * Rebuilt by every bindCamera; takePhoto returns early while it is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Holds the Recorder whose output starts recordings; rebuilt by every bindCamera.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * The recording in progress, or null; stopped and cleared on button release and in
     * onDestroyView.
     */
    private var recording: Recording? = null
    /**
     * Chooses the default back or front camera on the next bindCamera; flipped by
     * switchCameraButton.
     */
    private var isBackCamera = true
    /**
     * Tells onRecordTick whether to start a recording or advance the clock; set by takeVideo,
     * cleared on release.
     */
    private var isRecording = false
    /**
     * Last torch state requested through flashOption.
     */
    private var flashEnabled = false
    /**
     * Uri of the last saved photo or video; confirm and play do nothing while it is null.
     */
    private var savedUri: Uri? = null
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private var pressStartTime = 0L
    /**
     * Elapsed seconds shown in timerTextView; reset to 0 when a recording starts.
     */
    private var timerSeconds = 0
    /**
     * Main-thread handler that runs timerRunnable; all its pending callbacks are dropped on
     * release and in onDestroyView.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance, reused for the first 500 ms delay and every later one-second tick.
     */
    private val timerRunnable = Runnable { onRecordTick() }

    /**
     * Release time of the last capture-button press, read by ActionRunnable kind 26.
     */
    var lastClickTime = 0L
    /**
     * True while a RECORD_AUDIO request is on screen.
     */
    var audioPermissionRequested = false

    /**
     * Resolved on each use: the parent fragment when there is one, else the activity. It is null
     * when that host does not implement CameraActivity.ResultHandler, in which case confirm just
     * closes the dialog.
     */
    private val resultHandler: CameraActivity.ResultHandler?
        get() = (parentFragment ?: activity) as? CameraActivity.ResultHandler

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog and its window exist, so the camera dialog fills the
        // screen instead of taking the default dialog size.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    override fun initView(state: Bundle?) {
        // Nothing is bound before CAMERA is granted; a refusal closes the dialog.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, _, _ -> if (allGranted) bindCamera() else dismiss() }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initAction() {
        binding.apply {
            // Returning true consumes every touch event, so the button does no click handling of
            // its own and press length alone picks photo or video.
            captureButton.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressStartTime = System.currentTimeMillis()
                        // If the finger is still down after 500 ms, the first timer tick runs and
                        // tries to start a recording.
                        uiHandler.postDelayed(timerRunnable, 500L)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Drops both the pending first tick and any one-second tick, so no
                        // recording starts after release and the clock stops.
                        uiHandler.removeCallbacksAndMessages(null)
                        // Example: pressed at 1000 ms and released at 1300 ms is a 300 ms tap, so
                        // a photo is taken. Released at 1700 ms instead, it is a hold: no photo is
                        // taken, and any recording is stopped below.
                        if (System.currentTimeMillis() - pressStartTime < 500L) takePhoto()
                        lastClickTime = System.currentTimeMillis()
                        timerTextView.visibility = View.GONE
                        // Stopping makes CameraX finalize the file, which arrives as the Finalize
                        // event handled in takeVideo.
                        recording?.stop()
                        recording = null
                        isRecording = false
                    }
                }
                true
            }
            switchCameraButton.setOnClickListener {
                // bindCamera unbinds everything and binds again with the other selector.
                isBackCamera = !isBackCamera
                bindCamera()
            }
            imageCheck.setOnClickListener {
                // Confirm works only after a capture was saved; the uri goes to resultHandler and
                // the dialog closes either way.
                savedUri?.let { uri ->
                    resultHandler?.onCameraResult(uri)
                    dismiss()
                }
            }
            backButton.setOnClickListener { dismiss() }
            flashOption.setOnClickListener {
                flashEnabled = !flashEnabled
                // Goes through the bound camera's control; does nothing while no camera is bound.
                camera?.cameraControl?.enableTorch(flashEnabled)
            }
            playButton.setOnClickListener {
                savedUri?.let { uri ->
                    startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                }
            }
        }
    }

    /**
     * Asks for the provider. Once it is ready, builds a fresh preview, ImageCapture and
     * VideoCapture and binds them with the current selector. Both this call and the listener body
     * are wrapped in tryCatch.
     */
    private fun bindCamera() = tryCatch {
        val future = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor, since binding use cases and setting the surface
        // provider must happen on the main thread.
        future.addListener({
            tryCatch {
                val provider = future.get()
                cameraProvider = provider
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val photo = ImageCapture.Builder().build().also { imageCapture = it }
                val video = VideoCapture.withOutput(Recorder.Builder().build()).also { videoCapture = it }
                // Clears use cases from an earlier bind, such as before a camera switch, so the
                // new ones replace them instead of adding to them.
                provider.unbindAll()
                val selector = if (isBackCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
                // Bound to viewLifecycleOwner, so the camera follows the dialog's view; the
                // returned Camera gives the torch control used by flashOption.
                camera = provider.bindToLifecycle(viewLifecycleOwner, selector, preview, photo, video)
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * The first run comes 500 ms into a hold. Without RECORD_AUDIO it runs ActionRunnable kind 26,
     * but only while audioPermissionRequested is false, and it schedules no further tick, so that
     * hold records nothing. With the permission, the first run starts the recording at 00:00, and
     * later runs add one second. Every run that gets past these checks shows mm:ss and schedules
     * itself one second later.
     */
    private fun onRecordTick() {
        if (!isRecording) {
            if (!PermissionX.isGranted(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                if (!audioPermissionRequested) ActionRunnable(this, 26).run()
                return
            }
            timerSeconds = 0
            takeVideo()
        } else {
            timerSeconds++
        }
        // Example: timerSeconds 75 shows 01:15. Locale.US keeps the digits ASCII whatever the
        // device locale.
        binding.timerTextView.text = String.format(Locale.US, "%02d:%02d", timerSeconds / 60, timerSeconds % 60)
        uiHandler.postDelayed(timerRunnable, 1000L)
    }

    /**
     * Builds the MediaStore row for a capture. The display name is the current time down to the
     * millisecond, so two captures in the same second still get different names. The MIME type is
     * set too. The relative folder is added only on Android Q and later, since older versions have
     * no RELATIVE_PATH column.
     */
    private fun mediaValues(mimeType: String, relativePath: String) = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(System.currentTimeMillis()))
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
    }

    private fun takePhoto() {
        // Nothing happens before bindCamera has built the use case.
        val capture = imageCapture ?: return
        val resolver = requireContext().contentResolver
        // Saved straight into the shared images collection under Pictures/CustomCameraApp; the
        // callback runs on the main thread.
        val options = ImageCapture.OutputFileOptions.Builder(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues("image/jpeg", "Pictures/CustomCameraApp")).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(requireContext()), object : ImageCapture.OnImageSavedCallback {
            // A failed capture is only logged; the view stays in capture mode.
            override fun onError(exc: ImageCaptureException) {
                Log.e("CameraFragment", "Photo capture failed: ${exc.message}", exc)
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // When the results carry no uri, review mode is not entered.
                output.savedUri?.let { showCaptured(it) }
            }
        })
    }

    private fun takeVideo() {
        // Set first, so the following timer ticks count seconds instead of trying to start again.
        isRecording = true
        binding.captureButton.setBackgroundResource(R.drawable.bg_circle_capture)
        val capture = videoCapture ?: return
        binding.timerTextView.visibility = View.VISIBLE
        val resolver = requireContext().contentResolver
        val options = MediaStoreOutputOptions.Builder(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(mediaValues("video/mp4", "Movies/CustomCameraApp"))
            .build()
        // onRecordTick confirms RECORD_AUDIO before calling here, and withAudioEnabled relies on
        // it. The listener gets every recording event, but only a Finalize without error, which
        // comes after stop, leads to review mode.
        recording = capture.output.prepareRecording(requireContext(), options)
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(requireContext())) { event ->
                if (event is VideoRecordEvent.Finalize && !event.hasError()) {
                    showCaptured(event.outputResults.outputUri)
                    // Finalize can arrive after the view is destroyed, so the play button is
                    // touched only while the view exists.
                    if (view != null) binding.playButton.visibility = View.VISIBLE
                }
            }
    }

    /**
     * Review mode: the capture is shown and only confirm, play and back remain.
     */
    private fun showCaptured(uri: Uri) {
        // Stored before the view check, so savedUri holds the capture even when the view is
        // already gone.
        savedUri = uri
        if (view == null) return
        val views = binding
        views.imageViewPreview.load(uri)
        views.imageViewPreview.visibility = View.VISIBLE
        views.previewView.visibility = View.GONE
        views.captureButton.visibility = View.GONE
        views.layoutFlash.visibility = View.GONE
        views.switchCameraButton.visibility = View.GONE
        views.imageCheck.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Drops pending ticks so onRecordTick, which reads binding, cannot run after the view is
        // gone. It then ends any recording and releases the camera.
        uiHandler.removeCallbacksAndMessages(null)
        recording?.stop()
        recording = null
        tryCatch { cameraProvider?.unbindAll() }
        super.onDestroyView()
    }
}
