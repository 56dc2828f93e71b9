/*
 * Dialog fragment built as an AlertDialog with a message and two buttons. Each button calls the
 * matching ActionsListener method on the parent fragment. The dialog then closes, as AlertDialog
 * buttons do by default.
 */
package com.u888.attachmentpicker.ui.view.popup

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.u888.attachmentpicker.R

/**
 * Explains a denied permission and offers the app's Settings. The answer goes to the parent
 * fragment when it implements ActionsListener.
 */
class PermissionGuidePopup : DialogFragment() {

    interface ActionsListener {
        /**
         * Has an empty default body, so a listener must implement only the settings action.
         */
        fun permissionGuideDidCancelClick() {}
        fun permissionGuideDidSettingsClick()
    }

    /**
     * Looked up on each click; when the parent fragment is missing or does not implement
     * ActionsListener, the buttons only close the dialog.
     */
    private val listener: ActionsListener? get() = parentFragment as? ActionsListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.picker_permission_guide_message)
            .setNegativeButton(R.string.picker_permission_guide_cancel) { _, _ -> listener?.permissionGuideDidCancelClick() }
            .setPositiveButton(R.string.picker_permission_guide_settings) { _, _ -> listener?.permissionGuideDidSettingsClick() }
            .create()

    companion object {
        const val TAG = "PermissionGuidePopup"
    }
}
