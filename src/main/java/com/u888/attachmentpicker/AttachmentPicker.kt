/*
 * Gives one entry point for the attachment picker. It exposes a Koin module, keeps a single result
 * callback, and opens the review, camera and bottom-sheet screens. Results pass through sendResult
 * to whichever handler is registered at that moment.
 */
package com.u888.attachmentpicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.CheckResult
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import attachmentpicker.di.AttachmentPickerModule
import com.u888.attachmentpicker.ui.view.AttachmentPickerBottomSheet
import com.u888.attachmentpicker.ui.view.attachment.ReviewItemFragment
import com.u888.attachmentpicker.ui.view.camera.CameraActivity
import com.u888.attachmentpicker.ui.view.camera.CameraFragment
import org.koin.core.module.Module

object AttachmentPicker {
    /**
     * The module body hands its DSL receiver to AttachmentPickerModule.instance, which makes the
     * registrations.
     */
    val module: Module = org.koin.dsl.module {
        AttachmentPickerModule.instance(this)
    }

    fun interface ResultHandler {
        fun onAttachmentPickingResult(attachmentUris: Array<Uri>)
    }


    /**
     * Holds one handler at a time inside a singleton. A new registration replaces the old one, and
     * the handler stays referenced until unregisterHandler clears it.
     */
    private var resultHandler: ResultHandler? = null

    fun registerHandler(handler: ResultHandler) {
        resultHandler = handler
    }

    fun unregisterHandler() {
        resultHandler = null
    }

    fun sendResult(attachmentUris: Array<Uri>) {
        // With no handler registered, the URIs are silently dropped.
        resultHandler?.onAttachmentPickingResult(attachmentUris)
    }

    fun showItemReview(fragmentManager: FragmentManager, tag: String? = null) {
        // Each call builds a new fragment instance, so repeated calls can stack dialogs under the
        // same tag.
        ReviewItemFragment().show(fragmentManager, tag)
    }

    fun showCamera(fragmentManager: FragmentManager, tag: String? = null) {
        CameraFragment().show(fragmentManager, tag)
    }

    fun openCamera(context: Context) {
        context.startActivity(Intent(context,CameraActivity::class.java))
    }

    class Creator {
        /**
         * Stays null unless multiPickLimit() is called, and null is stored in the arguments bundle
         * as is.
         */
        private var multiPickLimit: Int? = null

        fun multiPickLimit(limit: Int): Creator {
            multiPickLimit = limit
            return this
        }

        @CheckResult(suggest = "show() to display.")
        fun create(): AttachmentPickerBottomSheet {

            val bottomSheetFragment = AttachmentPickerBottomSheet()
            bottomSheetFragment.arguments = bundleOf(
                AttachmentPickerBottomSheet.ARGUMENT_MULTI_PICK_LIMIT_KEY to multiPickLimit,
            )

            return bottomSheetFragment
        }
    }
}
