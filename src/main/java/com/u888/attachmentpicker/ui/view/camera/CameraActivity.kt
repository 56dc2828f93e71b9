/*
 * Runs a camera screen: once the CAMERA permission is granted, CameraX binds a preview, photo
 * capture and video recording to this activity on the chosen lens. A short tap on the capture
 * button saves a JPEG, and a hold records an MP4 with sound; both go into MediaStore. The
 * resulting URI lands in savedUri, and the capture replaces the live preview. The check button
 * returns that URI to the caller under RESULT_URI, which parseResult reads back from the
 * ActivityResult. imageCapture and videoCapture stay null until the bind completes, so captures
 * started before then do nothing.
 */
package com.u888.attachmentpicker.ui.view.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.activity.result.ActivityResult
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
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer

import app.camera.ActionRunnable
import com.permissionx.guolindev.PermissionX
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.FragmentCameraBinding
import com.u888.attachmentpicker.ui.base.BaseXActivity
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.extension.tryCatch

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseXActivity<FragmentCameraBinding>() {
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var isBackCamera = true
    private var isFrontCamera = false
    private var photoSaved = false
    /**
     * True from the first tick of a hold (set in takeVideo) until the button is released;
     * onRecordTick uses it to choose between starting a recording and counting seconds.
     */
    private var isRecording = false
    private var flashEnabled = false
    private var previewView: PreviewView? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var recording: Recording? = null
    /**
     * Release time of the last capture-button press; ActionRunnable kind 25 asks for the
     * microphone only 500 ms or more after it.
     */
    var lastClickTime = 0L
    /**
     * True while a RECORD_AUDIO request is on screen (set by ActionRunnable kind 25, cleared by
     * its result).
     */
    var audioPermissionRequested = false
    /**
     * The main-thread executor, so the provider listener and the photo-saved callback may touch
     * views directly.
     */
    private val cameraExecutor: Executor by lazy { ContextCompat.getMainExecutor(this) }
    private val backgroundExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Yields this activity as a ResultHandler when it implements the interface, otherwise null.
     */
    val resultHandler: ResultHandler? by ResultHandlerDelegate(this)
    /**
     * Only a Finalize event without an error is acted on: it records the video's URI and shows it.
     * Start and status events, and failed recordings, leave savedUri as it was.
     */
    private val recordingListener = Consumer<VideoRecordEvent> { event ->
        if (event is VideoRecordEvent.Finalize && !event.hasError()) {
            savedUri = event.outputResults.outputUri
            displayCapturedImage(event.outputResults.outputUri)
            binding.playButton.visibility = View.VISIBLE
        }
    }
    interface ResultHandler {
        fun onCameraResult(uri: Uri)
    }

    private var savedUri: Uri? = null
    private var recordStartTime = 0L
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Whole seconds shown by the timer; reset to 0 when a recording starts.
     */
    private var timerSeconds = 0
    private var mainHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    companion object {
        /**
         * For the screen that launched this activity. A result other than RESULT_OK, such as
         * closing through the back button without setResult, returns without calling the handler.
         * API 33 and later use the typed getParcelableExtra, and older versions use the untyped
         * one.
         */
        fun parseResult(result: ActivityResult, handler: ResultHandler){
            if(result.resultCode != RESULT_OK)return

            val uri: Uri? = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                result.data?.getParcelableExtra(RESULT_URI, Uri::class.java)
            }else{
                result.data?.getParcelableExtra(RESULT_URI)
            }
            if(uri != null){
                handler.onCameraResult( uri)
            }else{
                Log.w("CameraFragment", "No URI found in the result!")
            }
        }

        /**
         * Extra key shared by the check button's setResult and by parseResult.
         */
        const val RESULT_URI = "uri"
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initAction() {
        super.initAction()
        binding.apply {
            // A hold of 500 ms starts a recording and release stops it; a shorter tap takes a
            // photo. Returning true consumes the event so no click fires.
            timerRunnable = Runnable { onRecordTick() }
            // Worked timing: released at 300 ms, the pending tick is removed before it runs, and
            // 300 < 500 takes a photo. Released at 2300 ms, ticks ran at 500 and 1500, so the
            // stopped recording's timer last showed 00:01 and no photo is taken.
            captureButton.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        recordStartTime = System.currentTimeMillis()
                        uiHandler.postDelayed(timerRunnable!!, 500L)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Removes every pending callback on uiHandler, which here is only the
                        // timer tick.
                        uiHandler.removeCallbacksAndMessages(null)
                        if (System.currentTimeMillis() - recordStartTime < 500L) takePhoto()
                        lastClickTime = System.currentTimeMillis()
                        timerTextView.visibility = View.GONE
                        // Stopping sends the Finalize event to recordingListener; after a tap,
                        // recording is null and this does nothing.
                        recording?.stop()
                        recording = null
                        isRecording = false
                    }
                }
                true
            }
            switchCameraButton.setOnClickListener {
                // Rebinding builds fresh use cases for the other lens.
                isBackCamera = !isBackCamera
                bindCamera()
            }
            imageCheck.setOnClickListener {
                savedUri?.let { uri ->
                    setResult(RESULT_OK, Intent().putExtra(RESULT_URI, uri))
                    finish()
                }
            }
            backButton.setOnClickListener {
                finish()
            }
            flashOption.setOnClickListener {
                flashEnabled = !flashEnabled
                // Before binding finishes, camera is null, so only the flag changes.
                camera?.cameraControl?.enableTorch(flashEnabled)
            }
            // Hands the saved media to another app, granting it read access to the content URI.
            playButton.setOnClickListener {
                savedUri?.let { uri ->
                    startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        previewView = binding.previewView

        // Denial ends the activity; only a full grant binds the camera.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "Camera permission is needed to take photos and videos", "OK", "Cancel")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "Please allow camera permission in Settings", "OK", "Cancel")
            }
            .request { allGranted, _, _ ->
                if (!allGranted) finish() else bindCamera()
            }
    }

    /**
     * Binds preview, photo and video to this activity on the chosen lens. Where there is no
     * camera, the failure is logged and the screen stays without a preview.
     */
    private fun bindCamera() = tryCatch {
        // getInstance completes asynchronously; the listener runs on the main executor once the
        // provider is ready.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            tryCatch {
                val provider = future.get()
                cameraProvider = provider
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val photo = ImageCapture.Builder().build().also { imageCapture = it }
                val video = VideoCapture.withOutput(Recorder.Builder().build()).also { videoCapture = it }
                // Unbinding first makes a lens switch replace the bound use cases instead of
                // adding a second set.
                provider.unbindAll()
                val selector = if (isBackCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
                camera = provider.bindToLifecycle(this, selector, preview, photo, video)
            }
        }, cameraExecutor)
    }

    /**
     * The first tick of a hold starts the video (asking for the microphone first), later ticks
     * count the seconds shown by the timer.
     */
    private fun onRecordTick() {
        if (!isRecording) {
            // Without the microphone, the tick returns before reposting, so no recording starts
            // and no further ticks run during this hold.
            if (!PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
                if (!audioPermissionRequested) ActionRunnable(this, 25).run()
                return
            }
            timerSeconds = 0
            takeVideo()
        } else {
            timerSeconds++
        }
        // Minutes and seconds with two digits each; for example, 75 seconds gives 01:15, and the
        // starting tick shows 00:00.
        binding.timerTextView.text = String.format(Locale.US, "%02d:%02d", timerSeconds / 60, timerSeconds % 60)
        // Reposts itself every second until ACTION_UP or onDestroy removes it.
        uiHandler.postDelayed(timerRunnable!!, 1000L)
    }

    private fun takePhoto() {
        // Returns without capturing until bindCamera has set imageCapture.
        val capture = imageCapture ?: return
        // Millisecond precision keeps apart the names of captures taken within the same second.
        val name = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault())
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is only written on API 29 and later, where MediaStore has that column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/CustomCameraApp")
            }
        }
        val options = ImageCapture.OutputFileOptions.Builder(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            .build()
        // The callback runs on the main executor and receives this activity so it can update its
        // state.
        capture.takePicture(options, cameraExecutor, ImageSavedCallback(this))
    }

    /**
     * false hides the capture and flash controls and swaps the switch button's icon; it is used
     * once a capture is on screen.
     */
    private fun updateControls(isCameraMode: Boolean){
        binding.apply {
            switchCameraButton.setImageResource(if(isCameraMode) R.drawable.ic_camera_switch else R.drawable.check)
            captureButton.visibility = if(isCameraMode) View.VISIBLE else View.GONE
            layoutFlash.visibility = if(isCameraMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shared by photo and video results: the capture replaces the live preview, and the check
     * button appears so the capture can be returned.
     */
    private fun displayCapturedImage(uri: Uri) {
        binding.imageViewPreview.load(uri)
        binding.imageViewPreview.visibility = View.VISIBLE
        binding.previewView.visibility = View.GONE
        updateControls(false)
        binding.imageCheck.visibility = View.VISIBLE
        binding.switchCameraButton.visibility = View.GONE
    }

    private fun takeVideo() {
        isRecording = true
        binding.captureButton.setBackgroundResource(R.drawable.bg_circle_capture)
        videoCapture?.let { capture ->
            binding.timerTextView.visibility = View.VISIBLE
            val name = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault())
                .format(System.currentTimeMillis())
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/CustomCameraApp")
                }
            }
            val options = MediaStoreOutputOptions.Builder(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setContentValues(contentValues)
                .build()
            // withAudioEnabled needs RECORD_AUDIO, which onRecordTick checks before it calls
            // takeVideo.
            val pendingRecording = capture.output.prepareRecording(this, options)
            pendingRecording.withAudioEnabled()
            // Events arrive at recordingListener on the main thread; the Recording is kept so
            // ACTION_UP can stop it.
            recording = pendingRecording.start(ContextCompat.getMainExecutor(this), recordingListener)
        }
    }

    /**
     * Nested in CameraActivity, so it can set the activity's private fields; a failure is only
     * logged, and the live preview stays.
     */
    private class ImageSavedCallback(private val activity: CameraActivity): ImageCapture.OnImageSavedCallback{
        override fun onError(exc: ImageCaptureException) {
            Log.e("CameraFragment", "Photo capture failed: ${exc.message}", exc)
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            Log.i("onImageSaved", "Photo capture succeeded")
            activity.photoSaved = true
            // When the result carries no URI, nothing is stored or shown.
            output.savedUri?.let {
                activity.savedUri = it
                activity.displayCapturedImage(it)
            }
        }
    }

    /**
     * Unbinding releases the camera, and clearing uiHandler stops a pending tick from touching the
     * views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()
        previewView?.visibility = View.GONE
        previewView = null
        savedUri = null
        uiHandler.removeCallbacksAndMessages(null)
        backgroundExecutor.shutdown()
    }
}
