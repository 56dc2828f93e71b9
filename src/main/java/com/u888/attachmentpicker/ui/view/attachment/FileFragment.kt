/*
 * Shows files of one FileType in a list that starts with three placeholder rows, and asks
 * FileViewModel for data once storage permission is granted, or at once when there is no
 * permission to ask for. Results come back through viewModel.listFile, collected in
 * setupViewObserving, which replaces the adapter's items; scrolling down to the last row asks for
 * another page. Search text reaches viewModel.searchFile through FileSearchWatcher, and the icon
 * next to the search box opens a system picker whose results go to the view model as picked
 * attachments. A global layout listener on the activity's decor view tracks whether the keyboard
 * is shown, so the back callback can hide the keyboard before letting back go through. The adapter
 * is created in setupViews and cleared in onDestroyView, and all other uses go through null-safe
 * calls, so they do nothing to it outside that span.
 */
package com.u888.attachmentpicker.ui.view.attachment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.DispatchLambda
import com.permissionx.guolindev.PermissionX
import com.u888.attachmentpicker.AttachmentPicker
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.databinding.FragmentFileBinding
import com.u888.attachmentpicker.ui.base.BaseAttachmentFragment
import com.u888.attachmentpicker.ui.common.AppPermission
import com.u888.attachmentpicker.ui.model.ItemFileModel
import com.u888.attachmentpicker.ui.view.adapter.FileAdapter
import com.u888.attachmentpicker.ui.viewmodel.FileViewModel
import java.io.File
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder

/**
 * type is passed to every fetchData call and also picks which system picker actionOpenStorage
 * opens.
 */
class FileFragment(val type: FileType = FileType.ALL) : BaseAttachmentFragment<FragmentFileBinding, FileViewModel>() {

    override val layoutRes: Int get() = R.layout.fragment_file
    override val viewModel: FileViewModel by viewModel { DispatchLambda(this, 15)() as ParametersHolder }
    /**
     * Null before setupViews and after onDestroyView; callers use ?. so late flow emissions or
     * callbacks skip the adapter.
     */
    private var adapter: FileAdapter? = null
    private var isLoading = false
    private var hasMorePages = false
    /**
     * Written by the layout listener and by hideKeyboard, and read by the back callback to choose
     * between hiding the keyboard and passing back on.
     */
    private var keyboardVisible = false
    private var decorView: View? = null
    /**
     * Kept so onDestroyView can remove the very same listener instance from the decor view.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var isPermissionRequested = false

    private val logTag: String = "FileFragment"

    override fun setupViews() {
        Log.d(logTag, "setupViews: ")

        // Placeholder rows with ids 0, 1 and 2 and size 0; they stay until the first listFile
        // emission hands real items to updateItems.
        adapter = FileAdapter().apply {
            addItem(getItemDefault(0, 0))
            addItem(getItemDefault(1, 0))
            addItem(getItemDefault(2, 0))
        }

        val layoutManager = LinearLayoutManager(requireActivity())
        val recyclerView = viewBinding.listFileItem
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        viewBinding.listFileItem.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item becomes visible
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
                    // dy > 0 limits this to downward scrolls; with 20 rows it fires once position
                    // 19 is the last visible one.
                    loadMoreData()
                }
            }
        })

        // When this list is empty no permission dialog is shown and the first page is fetched
        // directly in the else branch.
        val permissions = AppPermission.READ_EXTERNAL_STORAGE.toList()

        if (permissions.isNotEmpty()) {
            // Denied permissions first get an explain dialog, and permanently denied ones a dialog
            // that leads to Settings; the first page is fetched only when all are granted, so
            // after a denial the placeholders stay.
            PermissionX.init(this)
                .permissions(permissions)
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(
                        deniedList,
                        "Storage permission is needed to show your files",
                        "OK",
                        "Cancel"
                    )
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "Please allow storage permission in Settings",
                        "OK",
                        "Cancel"
                    )
                }
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        viewModel.fetchData(type, false)
                    }
                }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.fetchData(type, false)
            }
        }

        // Initialize ViewTreeObserver
        decorView = requireActivity().window.decorView

        // The listener is stored through also so onDestroyView can remove it; it runs on every
        // layout pass of the whole window, not just this fragment's views.
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(
            ViewTreeObserver.OnGlobalLayoutListener {
                // Track whether the soft keyboard is currently shown
                val insets = decorView?.let { ViewCompat.getRootWindowInsets(it) }
                // Null insets, for example when the decor view is not attached, count as keyboard
                // hidden.
                keyboardVisible = insets?.isVisible(WindowInsetsCompat.Type.ime()) == true
            }.also { layoutListener = it }
        )

        // Register OnBackPressedCallback
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Registered with the fragment as lifecycle owner, so it leaves the dispatcher
                // when the fragment is destroyed; when the keyboard is hidden it disables itself
                // before re-dispatching, otherwise onBackPressed would call this same callback
                // again.
                override fun handleOnBackPressed() {
                    if (keyboardVisible) {
                        hideKeyboard()
                    } else {
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        )

        viewBinding.inputSearch.addTextChangedListener(FileSearchWatcher(this))
        // Enter is consumed only on key-up, which hides the keyboard; every other key returns
        // false so the EditText still handles it.
        viewBinding.inputSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        viewBinding.imageMoreSearch.setOnClickListener {
            actionOpenStorage()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private var listFileSystem = arrayListOf<ItemFileModel>()
    private var searchFocused = true
    private var isFirstLoad = true

    override fun getBottomAnchoredView(): ViewGroup = viewBinding.listFileItem

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView: ")
        // The layout listener sits on the activity's window, so it goes with this view.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        adapter = null  // Clearing the adapter as well
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: ")
    }

    /**
     * The flags are cleared before the IME call; the layout listener sets keyboardVisible again
     * from the real insets on the next layout pass.
     */
    private fun hideKeyboard() {
        searchFocused = false
        keyboardVisible = false
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * created, before it starts, as the Activity Result API requires; a cancelled pick yields an
     * empty list.
     */
    private val pickMediaLauncher = this.registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris: List<Uri> ->
        viewModel.parseMediaPickerResult(uris)
    }

    /**
     * Results other than RESULT_OK are ignored; a result carrying a single data URI is treated as
     * one pick, and clipData is read only when data is null.
     */
    private val openDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { uri ->
                viewModel.submitSinglePickAttachment(uri)
            } ?: run {
                val clipData = result.data?.clipData
                if (clipData != null) {
                    viewModel.submitMultiPickAttachments(clipData)
                }
            }
        }
    }

    private fun openDocumentPicker(mimeTypes: Array<String>) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        openDocumentLauncher.launch(intent)
    }

    private fun actionOpenStorage() {
        when (type) {
            FileType.VIDEO -> {
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                pickMediaLauncher.launch(request)
            }
            FileType.AUDIO -> openDocumentPicker(arrayOf("audio/*"))
            else -> openDocumentPicker(arrayOf("*/*"))
        }
    }

    /**
     * setLoading(true) shows the loading state until the next listFile emission, which turns it
     * off in setupViewObserving; the true argument marks the request as a further page.
     */
    private fun loadMoreData() {
        val fileAdapter = adapter
        // A further page is requested only when the adapter is null or isDefault is set.
        if (fileAdapter == null || fileAdapter.isDefault) {
            Log.d("loadMoreData", "loadMoreData: 1")
            adapter?.setLoading(true)
            viewModel.fetchData(type, true)
        }
    }

    /**
     * A placeholder row with the given id and size.
     */
    private fun getItemDefault(
        itemId: Int,
        size: Int
    ) = ItemFileModel(
        id = itemId,
        name = "Default Item ${itemId}",
        path = "",
        extension = "",
        file = File(""),
        size = size,
    )

    /**
     * Each emission replaces the whole contents of listFileSystem, and that one list instance is
     * handed to updateItems every time.
     */
    override fun setupViewObserving(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            viewModel.listFile.collect { files ->
                adapter?.setLoading(false)
                listFileSystem.clear()
                listFileSystem.addAll(files)
                adapter?.updateItems(listFileSystem)
            }
        }
        // A change in picked attachments rebinds every row so each row's picked state is redrawn.
        viewModel.pickedAttachments.observe(this) {
            adapter?.notifyDataSetChanged()
        }
        // Each review event opens the item review screen in this fragment's child fragment
        // manager.
        viewModel.reviewItemEvent.observe(owner) { AttachmentPicker.showItemReview(childFragmentManager) }
    }

    /**
     * Wires row taps to the view model; when the adapter is still null both assignments are
     * skipped.
     */
    override fun setupActions() {
        try {
            adapter?.onSelect = { item -> viewModel.selectFile(item) }
            adapter?.onSelectDetails = { item -> viewModel.selectFileDetails(item) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
