/*
 * Keeps the fetched files in files and the search text in query. Every fetch or search ends in
 * emitFiles, which publishes the filtered list on listFileFlow. Fetches run in viewModelScope
 * behind a mutex, so a reset and a next-page load cannot interleave their clear and append.
 * Picking and submitting go to the host view model, whose picked list this screen observes.
 */
package com.u888.attachmentpicker.ui.viewmodel

import android.content.ClipData
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.data.repository.FileRepository
import com.u888.attachmentpicker.ui.base.BaseViewModel
import com.u888.attachmentpicker.ui.extension.removeVietnameseAccents
import com.u888.attachmentpicker.ui.model.FileResponse
import com.u888.attachmentpicker.ui.model.ItemFileModel
import com.u888.attachmentpicker.ui.util.SingleLiveEvent
import com.u888.attachmentpicker.ui.view.attachment.ReviewItemFragment
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The file tab: the files fetched so far, filtered by the search query. Picks and submits go to
 * the host view model.
 */
class FileViewModel(
    private val fileRepository: FileRepository,
    private val hostViewModel: AttachmentPickerViewModel
) : BaseViewModel() {

    /**
     * Unfiltered files in the order their pages arrived; what the screen gets is always a filtered
     * copy.
     */
    private val files = ArrayList<ItemFileModel>()
    /**
     * The last search text, applied again to every newly fetched page.
     */
    private var query = ""

    /**
     * Fetches run one at a time, so pages arrive in order.
     */
    private val fetchLock = Mutex()

    /**
     * replay 1 hands the newest list to a collector that subscribes late. DROP_OLDEST means
     * tryEmit never fails or suspends, keeping only the latest list when a collector is slow.
     */
    private val listFileFlow = MutableSharedFlow<List<ItemFileModel>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Every emission is the whole list to show.
     */
    val listFile: Flow<List<ItemFileModel>> get() = listFileFlow

    val pickedAttachments: LiveData<List<Uri>> get() = hostViewModel.pickedAttachmentsObs

    val reviewItemEvent = SingleLiveEvent<ItemFileModel>()

    /**
     * isNext false starts again with Downloads and the first page of the storage walk; true adds
     * the next page.
     */
    fun fetchData(type: FileType, isNext: Boolean) {
        viewModelScope.launch {
            fetchLock.withLock {
                // When the result holds no data, the fallback empty page is used, so a reset still
                // clears the old files.
                val page = fileRepository.fetchData(type, isNext).dataOr { FileResponse(emptyList()) }.files
                if (!isNext) files.clear()
                files.addAll(page)
                emitFiles()
            }
        }
    }

    /**
     * Matches names and extensions, ignoring case and Vietnamese accents.
     */
    fun searchFile(query: String) {
        this.query = query
        emitFiles()
    }

    private fun emitFiles() {
        // The query and each name and extension are lowercased and stripped of accents, so "tai
        // lieu" also finds "Tài Liệu.pdf". Because the extension is matched too, "pdf" finds every
        // PDF even when no name contains it.
        val key = query.lowercase().removeVietnameseAccents()
        listFileFlow.tryEmit(files.filter {
            it.name.lowercase().removeVietnameseAccents().contains(key) ||
                it.extension.lowercase().removeVietnameseAccents().contains(key)
        })
    }

    /**
     * Toggles the file's pick; returns whether it is picked now. A pick over the limit is refused
     * with a message.
     */
    fun selectFile(item: ItemFileModel): Boolean {
        // Files are picked by a file uri built from item.file, so the same file always maps to the
        // same uri.
        val uri = Uri.fromFile(item.file)
        if (!hostViewModel.togglePick(uri)) {
            showMessageWithFormat(R.string.picker_pick_limit_reached, hostViewModel.multiPickLimit)
            return false
        }
        // The toggle succeeded, so membership now tells whether it was a pick or an unpick.
        return uri in hostViewModel.picked
    }

    /**
     * Opens the review of the file.
     */
    fun selectFileDetails(item: ItemFileModel) {
        // The item is given to ReviewItemFragment before the event fires, so it is in place when
        // the observer opens the review.
        ReviewItemFragment.setItem(item)
        reviewItemEvent.value = item
    }

    /**
     * The photo picker's answer: nothing when cancelled, else the picked media are submitted.
     */
    fun parseMediaPickerResult(uris: List<Uri>) {
        // An empty list means the picker was cancelled; submitting it would clear the picks and
        // close the sheet.
        if (uris.isNotEmpty()) hostViewModel.submitAttachments(uris)
    }

    fun submitSinglePickAttachment(uri: Uri) = hostViewModel.submitSinglePickAttachment(uri)

    fun submitMultiPickAttachments(clipData: ClipData) =
        hostViewModel.submitAttachments(List(clipData.itemCount) { clipData.getItemAt(it).uri })
}
