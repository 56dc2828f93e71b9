/*
 * Holds the picker state the tabs share, exposed as read-only LiveData. Every change to the picked
 * list goes through togglePick or submitAttachments, which store a new list so observers see each
 * change. Submitting also fires a one-shot event that closes the sheet.
 */
package com.u888.attachmentpicker.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.u888.attachmentpicker.ui.base.BaseViewModel
import com.u888.attachmentpicker.ui.model.UiTabAttachmentItemModel
import com.u888.attachmentpicker.ui.util.SingleLiveEvent

/**
 * The sheet's view model, shared by its tabs: the selected tab and the picked attachments in the
 * order they were picked, at most multiPickLimit of them.
 */
class AttachmentPickerViewModel(val multiPickLimit: Int) : BaseViewModel() {

    private val selectedTabData = MutableLiveData(UiTabAttachmentItemModel.GALLERY)
    val selectedTab: LiveData<UiTabAttachmentItemModel> get() = selectedTabData

    private val pickedAttachments = MutableLiveData<List<Uri>>(emptyList())
    val pickedAttachmentsObs: LiveData<List<Uri>> get() = pickedAttachments

    private val singlePickAttachmentSubmitEvent = SingleLiveEvent<Unit>()
    val singlePickAttachmentSubmitObs: LiveData<Unit> get() = singlePickAttachmentSubmitEvent

    private val attachmentTabHeight = MutableLiveData<Int>()
    val attachmentTabHeightObs: LiveData<Int> get() = attachmentTabHeight

    /**
     * Snapshot of the current list; never null, and empty before any pick.
     */
    val picked: List<Uri> get() = pickedAttachments.value.orEmpty()

    fun selectTab(tab: UiTabAttachmentItemModel) {
        selectedTabData.value = tab
    }

    fun setAttachmentTabHeight(height: Int) {
        attachmentTabHeight.value = height
    }

    /**
     * Unpicks a picked uri, or picks it when fewer than multiPickLimit are picked. Returns false
     * when the pick is refused.
     */
    fun togglePick(uri: Uri): Boolean {
        val current = picked
        pickedAttachments.value = when {
            // Example with limit 3: toggling b on [a, b, c] gives [a, c], and toggling d there is
            // refused with the list unchanged. Toggling d on [a, c] gives [a, c, d]. The
            // membership check comes first, so unpicking always works, even at the limit.
            uri in current -> current - uri
            current.size >= multiPickLimit -> return false
            else -> current + uri
        }
        return true
    }

    /**
     * Submits these uris alone, at most multiPickLimit of them, and closes the sheet.
     */
    fun submitAttachments(uris: List<Uri>) {
        // Replaces earlier picks instead of adding to them. Uris past the limit are dropped, so
        // with limit 2, [a, b, c] submits [a, b].
        pickedAttachments.value = uris.take(multiPickLimit)
        singlePickAttachmentSubmitEvent.value = Unit
    }

    fun submitSinglePickAttachment(uri: Uri) = submitAttachments(listOf(uri))
}
