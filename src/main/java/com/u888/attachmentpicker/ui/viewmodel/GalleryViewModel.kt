/*
 * Builds the gallery grid as a paged flow driven by reload. Every bump of that counter rebuilds
 * the PagingData from the cached permission flags and the selected album, and cachedIn shares one
 * stream for the screen. Albums load separately into albums on the IO dispatcher. Clicks come in
 * through the public methods and go out as one-shot events for the screen, while picks go to the
 * host view model. The permission flags change only through adaptToPermissionsChangeIfNeeded,
 * which reloads when either one changed.
 */
package com.u888.attachmentpicker.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertHeaderItem
import androidx.paging.map
import app.callback.DispatchLambda
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.repository.MediaRepository
import com.u888.attachmentpicker.data.response.GalleryAlbumResponse
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.response.MediaResponse.MediaType
import com.u888.attachmentpicker.data.source.MediasPagingSource
import com.u888.attachmentpicker.ui.base.BaseViewModel
import com.u888.attachmentpicker.ui.base.UiModelMapper
import com.u888.attachmentpicker.ui.common.ContentChangeObserver
import com.u888.attachmentpicker.ui.common.PermissionChecker
import com.u888.attachmentpicker.ui.model.UIGalleryItemModel
import com.u888.attachmentpicker.ui.model.UiGalleryAlbumModel
import com.u888.attachmentpicker.ui.util.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The gallery tab: a camera tile, then the images and videos of the selected album (all of them
 * when none is selected), newest first. Picks go to the host view model.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class GalleryViewModel(
    private val mediaRepository: MediaRepository,
    private val albumMapper: UiModelMapper<GalleryAlbumResponse, UiGalleryAlbumModel>,
    private val itemMapper: UiModelMapper<MediaResponse, UIGalleryItemModel>,
    private val permissionChecker: PermissionChecker,
    private val contentChangeObserver: ContentChangeObserver,
    private val hostViewModel: AttachmentPickerViewModel
) : BaseViewModel() {

    /**
     * Registered with contentChangeObserver in init; when called, it runs DispatchLambda index 16
     * on this view model.
     */
    private val contentChangeListener: () -> Unit = { DispatchLambda(this, 16)() }

    /**
     * Read once at creation and updated only by adaptToPermissionsChangeIfNeeded, so a grant made
     * elsewhere shows only after that check.
     */
    private var cameraGranted = permissionChecker.hasCameraPermission()
    private var galleryGranted = permissionChecker.hasGalleryPermission()

    /**
     * Each new value builds the grid again.
     */
    private val reload = MutableStateFlow(0)

    /**
     * null means no album is chosen, listing all images and videos; an album with a null id is the
     * all-videos entry built in loadAlbums.
     */
    private val selectedAlbum = MutableLiveData<UiGalleryAlbumModel?>(null)
    val selectedAlbumObs: LiveData<UiGalleryAlbumModel?> get() = selectedAlbum

    private val albums = MutableLiveData<List<UiGalleryAlbumModel>>(emptyList())
    val albumsObs: LiveData<List<UiGalleryAlbumModel>> get() = albums

    val pickedAttachments: LiveData<List<Uri>> get() = hostViewModel.pickedAttachmentsObs

    /**
     * Carries the picks that came after an unpicked uri, whose 1-based orders have each dropped by
     * one.
     */
    private val pickedAttachmentOrderChanges = SingleLiveEvent<List<Uri>>()
    val pickedAttachmentOrderChangesObs: LiveData<List<Uri>> get() = pickedAttachmentOrderChanges

    private val didPickedAttachmentsUnpick = SingleLiveEvent<Uri>()
    val didPickedAttachmentsUnpickObs: LiveData<Uri> get() = didPickedAttachmentsUnpick

    val openCameraEvent = SingleLiveEvent<Unit>()
    val requestCameraPermissionEvent = SingleLiveEvent<Unit>()
    val requestGalleryPermissionEvent = SingleLiveEvent<Unit>()
    val showAlbumsEvent = SingleLiveEvent<List<UiGalleryAlbumModel>>()
    val showPermissionGuideEvent = SingleLiveEvent<Unit>()

    /**
     * flatMapLatest cancels the previous grid's flow on every reload, so only the newest build
     * emits. Without gallery access the grid is a fixed two-item list: the camera tile and the
     * allow-gallery tile. Otherwise it is paged media with the camera tile as a header.
     */
    val galleryItems: Flow<PagingData<UIGalleryItemModel>> = reload.flatMapLatest {
        // Example: camera denied and gallery granted gives an InaccessibleCamera header above the
        // paged media.
        val camera = if (cameraGranted) UIGalleryItemModel.AccessibleCamera else UIGalleryItemModel.InaccessibleCamera
        if (!galleryGranted) {
            flowOf(PagingData.from(listOf(camera, UIGalleryItemModel.Inaccessible)))
        } else {
            val album = selectedAlbum.value
            // The "all videos" album has no bucket id: it lists every video.
            val types = if (album != null && album.id == null) arrayOf<MediaType>(MediaType.Video) else arrayOf(MediaType.Image, MediaType.Video)
            // Pages are numbered, so every load, the first too, must have the same size.
            Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) { MediasPagingSource(mediaRepository, types, album?.id) }
                .flow.map { page -> page.map { itemMapper.map(it) }.insertHeaderItem(item = camera) }
        }
    }.cachedIn(viewModelScope)

    init {
        // The listener stays registered until onCleared. Albums load right away, while the grid is
        // built only when galleryItems is collected.
        contentChangeObserver.observe(contentChangeListener)
        loadAlbums()
    }

    /**
     * Builds the grid and the album list again, e.g. after the media store changed.
     */
    fun loadMedia() {
        // MutableStateFlow ignores a value equal to the current one, so the counter is raised to
        // make reload emit and rebuild the grid.
        reload.value++
        loadAlbums()
    }

    private fun loadAlbums() {
        // Without gallery access albums keeps its old value, which is empty at start.
        if (!galleryGranted) return
        viewModelScope.launch {
            albums.value = withContext(Dispatchers.IO) {
                // The all-videos entry exists only when that query returns data with a cover path.
                // It is placed first, ahead of the mapped bucket albums.
                val videos = mediaRepository.getGalleryAlbumAllVideos().dataOr { null }
                listOfNotNull(videos?.coverPath?.let {
                    // The null id marks it as the all-videos album, which galleryItems narrows to
                    // videos of every bucket.
                    UiGalleryAlbumModel(null, "", R.string.gallery_album_all_videos, it, videos.videoCount)
                }) + mediaRepository.getGalleryAlbums().dataOr { emptyList() }.map(albumMapper::map)
            }
        }
    }

    fun selectAlbum(album: UiGalleryAlbumModel?) {
        selectedAlbum.value = album
        // Only the grid rebuilds; the album list is not reloaded.
        reload.value++
    }

    /**
     * Reloads when the camera or gallery permission changed since the last check.
     */
    fun adaptToPermissionsChangeIfNeeded() {
        val camera = permissionChecker.hasCameraPermission()
        val gallery = permissionChecker.hasGalleryPermission()
        // A change to either flag rebuilds the grid and the album list; an unchanged state does
        // nothing.
        if (camera != cameraGranted || gallery != galleryGranted) {
            cameraGranted = camera
            galleryGranted = gallery
            loadMedia()
        }
    }

    fun onAlbumDropDownClick() {
        // Without gallery access the dropdown asks for the permission instead of showing albums.
        if (galleryGranted) showAlbumsEvent.value = albums.value.orEmpty() else requestGalleryPermissionEvent.value = Unit
    }

    fun onMoreOptionClick() {
        showPermissionGuideEvent.value = Unit
    }

    fun onGalleryItemClick(item: UIGalleryItemModel) {
        when (item) {
            // The camera, permission and invalid tiles raise events or a message; only Image and
            // Video items change the picks.
            UIGalleryItemModel.AccessibleCamera -> openCameraEvent.value = Unit
            UIGalleryItemModel.InaccessibleCamera -> requestCameraPermissionEvent.value = Unit
            UIGalleryItemModel.Inaccessible -> requestGalleryPermissionEvent.value = Unit
            is UIGalleryItemModel.Invalid -> showMessage(R.string.picker_invalid_media)
            is UIGalleryItemModel.Image, is UIGalleryItemModel.Video -> togglePickStatus(item.uri)
        }
    }

    fun isGalleryItemPicked(uri: Uri) = uri in hostViewModel.picked

    /**
     * The 1-based pick order, or null when the uri is not picked.
     */
    fun getPickedGalleryItemOrder(uri: Uri): Int? = hostViewModel.picked.indexOf(uri).takeIf { it >= 0 }?.plus(1)

    /**
     * Returns false, with a message, when the pick limit is reached. An unpick renumbers the
     * items picked after it.
     */
    fun togglePickStatus(uri: Uri): Boolean {
        // Taken before the toggle. togglePick stores a new list, so before keeps the old positions
        // needed below.
        val before = hostViewModel.picked
        if (!hostViewModel.togglePick(uri)) {
            showMessageWithFormat(R.string.picker_pick_limit_reached, hostViewModel.multiPickLimit)
            return false
        }
        if (uri in before) {
            didPickedAttachmentsUnpick.value = uri
            // Example: with before [a, b, c, d], unpicking b fires b, then [c, d], whose orders
            // drop from 3 and 4 to 2 and 3.
            pickedAttachmentOrderChanges.value = before.subList(before.indexOf(uri) + 1, before.size)
        }
        return true
    }

    override fun onCleared() {
        // Stops content-change callbacks once the view model is gone, since the listener refers to
        // this view model.
        contentChangeObserver.dispose()
        super.onCleared()
    }

    companion object {
        /**
         * Items per page. initialLoadSize is set to match, where Paging would otherwise load three
         * pages' worth first.
         */
        const val PAGE_SIZE = 60
    }
}
