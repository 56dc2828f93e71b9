/*
 * Shows the device gallery in a grid and turns GalleryViewModel events into UI actions: permission
 * requests through PermissionX, the camera through CameraActivity, an album popup menu and a
 * permission guide popup. The view model is built with the host view model as a parameter, while
 * camera results go straight to the host view model as a single picked attachment. Any change in
 * album, picked items or their order rebinds the whole grid. Permissions are checked again on
 * every resume, so changes made in system Settings are picked up on return.
 */
package com.u888.attachmentpicker.ui.view.attachment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import android.widget.PopupMenu
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.permissionx.guolindev.PermissionX
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.FragmentGalleryBinding
import com.u888.attachmentpicker.ui.base.BaseAttachmentFragment
import com.u888.attachmentpicker.ui.common.AppPermission
import com.u888.attachmentpicker.ui.extension.dp
import com.u888.attachmentpicker.ui.extension.addGridItemSpacingDecoration
import com.u888.attachmentpicker.ui.extension.setSafeClickListener
import com.u888.attachmentpicker.ui.util.IntentHelper
import com.u888.attachmentpicker.ui.view.adapter.GalleryAdapter
import com.u888.attachmentpicker.ui.view.camera.CameraActivity
import com.u888.attachmentpicker.ui.view.popup.PermissionGuidePopup
import com.u888.attachmentpicker.ui.viewmodel.GalleryViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class GalleryFragment : BaseAttachmentFragment<FragmentGalleryBinding, GalleryViewModel>(),
    CameraActivity.ResultHandler, PermissionGuidePopup.ActionsListener {

    override val layoutRes: Int get() = R.layout.fragment_gallery

    /**
     * Created on first access, with hostViewModel from the base class passed in as a Koin
     * parameter.
     */
    override val viewModel: GalleryViewModel by lazy { getViewModel<GalleryViewModel>(parameters = { parametersOf(hostViewModel) }) }

    /**
     * Built lazily from the view model and this fragment, so its first use in setupViews also
     * creates the view model.
     */
    private val galleryAdapter: GalleryAdapter by lazy { GalleryAdapter(viewModel, this) }

    override fun getBottomAnchoredView(): ViewGroup = viewBinding.listGalleryItem

    override fun setupViews() {
        // Set adapter
        viewBinding.listGalleryItem.adapter = galleryAdapter

        // Add spacing between grid items
        viewBinding.listGalleryItem.addGridItemSpacingDecoration(2.dp)
    }

    override fun setupViewObserving(owner: LifecycleOwner) {
        // collectLatest cancels a submitData still running when a newer item set arrives.
        owner.lifecycleScope.launch {
            viewModel.galleryItems.collectLatest { items -> galleryAdapter.submitData(items) }
        }
        viewModel.selectedAlbumObs.observe(owner) { galleryAdapter.notifyDataSetChanged() }
        viewModel.pickedAttachmentOrderChangesObs.observe(owner) { galleryAdapter.notifyDataSetChanged() }
        viewModel.pickedAttachments.observe(owner) { galleryAdapter.notifyDataSetChanged() }
        viewModel.didPickedAttachmentsUnpickObs.observe(owner) { galleryAdapter.notifyDataSetChanged() }
        viewModel.openCameraEvent.observe(owner) { openCamera() }
        // On a grant the camera opens straight away; on a denial nothing happens.
        viewModel.requestCameraPermissionEvent.observe(owner) {
            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        openCamera()
                    }
                }
        }
        // Once granted, the view model adapts to the new permission state, which may reload the
        // gallery items.
        viewModel.requestGalleryPermissionEvent.observe(owner) {
            PermissionX.init(this)
                .permissions(AppPermission.READ_EXTERNAL_STORAGE.toList())
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        viewModel.adaptToPermissionsChangeIfNeeded()
                    }
                }
        }
        // The albums drop down under the title; the first entry shows every album again.
        viewModel.showAlbumsEvent.observe(owner) { albums ->
            PopupMenu(requireContext(), viewBinding.viewTouchAlbumDropDown).apply {
                // Item id 0 is the "all albums" entry; album i is given id i + 1 so its position
                // matches its index plus one.
                menu.add(0, 0, 0, R.string.picker_album_all)
                albums.forEachIndexed { i, album -> menu.add(0, i + 1, i + 1, "${album.title(requireContext())} (${album.itemsCount})") }
                // itemId - 1 maps back to the album index; id 0 gives getOrNull(-1), which is
                // null, so selectAlbum(null) picks all. With albums [A, B], tapping B (id 2)
                // selects albums[1].
                setOnMenuItemClickListener { viewModel.selectAlbum(albums.getOrNull(it.itemId - 1)); true }
            }.show()
        }
        viewModel.selectedAlbumObs.observe(owner) {
            // With no album selected the generic albums title is shown.
            viewBinding.viewTouchAlbumDropDown.text = it?.title(requireContext()) ?: getString(R.string.picker_albums)
        }
        // The popup's buttons come back through the two ActionsListener methods below.
        viewModel.showPermissionGuideEvent.observe(owner) { PermissionGuidePopup().show(childFragmentManager, PermissionGuidePopup.TAG) }
    }

    override fun setupActions() {
        viewBinding.viewTouchAlbumDropDown.setSafeClickListener { viewModel.onAlbumDropDownClick() }
        viewBinding.imageMoreOption.setSafeClickListener { viewModel.onMoreOptionClick() }
    }

    /**
     * Camera results bypass GalleryViewModel and go to the host view model as one picked
     * attachment.
     */
    override fun onCameraResult(uri: Uri) {
        hostViewModel.submitSinglePickAttachment(uri)
    }
    
    override fun permissionGuideDidCancelClick() {
        super.permissionGuideDidCancelClick()
    }
    
    /**
     * Opens this app's system details screen, where the user can grant the missing permissions;
     * onResume re-checks them on return.
     */
    override fun permissionGuideDidSettingsClick() {
        IntentHelper.launchAppDetailsSettings(requireContext())
    }

    /**
     * The result and this fragment, as ResultHandler, are handed to CameraActivity.parseResult.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        CameraActivity.parseResult(result, this)
    }

    private fun openCamera() {
        val intent = Intent(context, CameraActivity::class.java)
        cameraLauncher.launch(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks permissions on each resume, e.g. after returning from the settings screen
        // opened by permissionGuideDidSettingsClick.
        viewModel.adaptToPermissionsChangeIfNeeded()
    }
}
