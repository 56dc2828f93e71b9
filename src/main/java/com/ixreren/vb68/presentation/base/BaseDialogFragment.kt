/*
 * A base dialog fragment whose subclasses supply a ViewBinding and override empty hooks. The
 * lifecycle callbacks run those hooks inside tryCatch, so an exception in a hook is reported
 * rather than crashing the dialog. The binding exists from onCreateView to onDestroyView.
 * checkAndRequestPermissions asks for media and camera permissions through Dexter, then opens an
 * AttachmentPicker. The picker's result returns through onAttachmentPickingResult, which answers
 * and clears the pending filePathCallback.
 */
package com.ixreren.vb68.presentation.base

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.dev.core.utils.i
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.u888.attachmentpicker.AttachmentPicker
import com.ixreren.vb68.presentation.helper.tryCatch
import app.callbacks.WindowInsetsListener

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment(), AttachmentPicker.ResultHandler {

    private val logTag = this.javaClass.simpleName

    private var _binding: VB? = null
    /**
     * Reading this before onCreateView or after onDestroyView throws NullPointerException, because
     * _binding is null then.
     */
    val binding: VB get() = _binding!!

    /**
     * This is set before the picker opens, answered at most once per pick, and then cleared.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onAttachmentPickingResult(attachmentUris: Array<Uri>) {


        // An empty pick is passed on as null rather than as an empty array.
        if (attachmentUris.isEmpty()) {
            filePathCallback?.onReceiveValue(null)
        } else {
            filePathCallback?.onReceiveValue(attachmentUris)
        }
        filePathCallback = null

    }

    internal fun checkAndRequestPermissions() {
        val permissions = mutableListOf<String>()
        // From API 33 the three granular media permissions replace READ_EXTERNAL_STORAGE, while
        // CAMERA is requested on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.addAll(
                listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.CAMERA
                )
            )
        } else {
            permissions.addAll(
                listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        }

        Dexter.withContext(requireActivity())
            .withPermissions(permissions)
            .withListener(object : BaseMultiplePermissionsListener() {
                // This runs once every permission has an answer. The picker opens whatever the
                // report holds, even after a denial, and at most 5 items can be picked.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    val attachmentPicker =
                        AttachmentPicker.Creator()
                            .multiPickLimit(5)
                            .create()
                    attachmentPicker.show(
                        childFragmentManager,
                        "AttachmentPickerBottomSheet"
                    )
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // No custom rationale is shown, so continuing lets the system permission
                    // dialog appear at once.
                    token.continuePermissionRequest()
                }

            }).check()
    }

    private fun initFilePickerLauncher() {
    }

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onAttach(context: Context) {
        super.onAttach(context)
        i(logTag, "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        i(logTag, "onCreate")
        // This acts on the host activity's window, not the dialog's own window.
        val windowInsetsController =
            WindowCompat.getInsetsController(
                requireActivity().window,
                requireActivity().window.decorView
            )
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Setting this listener replaces any listener already on the activity's decor view.
        ViewCompat.setOnApplyWindowInsetsListener(
            requireActivity().window.decorView,
            WindowInsetsListener(
                windowInsetsController,
                4
            )
        )
        tryCatch({
            initFilePickerLauncher()
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        i(logTag, "onCreateDialog")
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        i(logTag, "onCreateView")
        _binding = getViewBinding(inflater, container)
        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
        i(logTag, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        i(logTag, "onDestroyView")
        tryCatch({
            _binding = null
        })
    }

    override fun onDetach() {
        super.onDetach()
        i(logTag, "onDetach")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        i(logTag, "onLowMemory")
    }

    override fun onPause() {
        super.onPause()
        i(logTag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        i(logTag, "onResume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        i(logTag, "onViewCreated")
        tryCatch({
            onSaveState(outState)
        })
    }

    override fun onStart() {
        super.onStart()
        i(logTag, "onStart")
        // onStart runs on every return to the foreground, so initAction may run many times for one
        // dialog.
        tryCatch({
            initAction()
        })
        try {
            // The framework action bar is hidden if the activity has one, and any exception here
            // is ignored.
            requireActivity().actionBar?.hide()
        } catch (_: Exception) {

        }

    }

    override fun onStop() {
        super.onStop()
        i(logTag, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        i(logTag, "onViewCreated")
        // The hooks run in the order onViewRestored, initView, initObserver. Each has its own
        // tryCatch, so a failure in one still lets the next run. A null saved state becomes an
        // empty Bundle.
        tryCatch({
            onViewRestored(savedInstanceState ?: Bundle())
        })
        tryCatch({
            // arguments is null when the fragment has no argument Bundle.
            initView(arguments)
        })
        tryCatch({
            initObserver()
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        i(logTag, "onViewStateRestored")
        tryCatch({
            // This callback follows onViewCreated, so onViewRestored runs a second time with the
            // same state.
            onViewRestored(savedInstanceState ?: Bundle())
        })


    }

    open fun onSaveState(outState: Bundle) {

    }

    open fun initAction() {
    }

    open fun initObserver() {

    }

    open fun initView(state: Bundle?) {}

    open fun onViewRestored(state: Bundle?) {

    }
}
