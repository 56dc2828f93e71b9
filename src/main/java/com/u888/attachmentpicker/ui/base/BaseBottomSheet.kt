/*
 * Base for bottom-sheet dialogs that inflate their binding by reflection and call setupViews and
 * then setupActions once the view exists. When the dialog attaches to its window, the sheet is
 * laid out edge to edge. The first system-bar insets are then passed to the overridable status-bar
 * and navigation-bar hooks. onStart additionally hides the navigation bar each time the sheet
 * starts.
 */
package com.u888.attachmentpicker.ui.base

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets

import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.ui.extension.reflectViewBinding

abstract class BaseBottomSheet<VB : ViewBinding> : BottomSheetDialogFragment() {

    private var binding: VB? = null
    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView. weakViewBinding
     * returns null instead, for callbacks that may run outside that window.
     */
    val viewBinding: VB get() = checkNotNull(binding) { "Should be called after onCreateView!" }
    val weakViewBinding: VB? get() = binding

    @get:LayoutRes
    abstract val layoutRes: Int

    abstract fun setupViews()

    abstract fun setupActions()

    open fun isOverlappedByStatusBar() = false

    open fun adaptToStatusBarOverlap(statusBarHeight: Int) {
        // By default a sheet that is not overlapped by the status bar is pushed down by the bar
        // height. The height is added to the current top margin, so this relies on the single call
        // made by the insets listener. The root's layout params must be MarginLayoutParams, or the
        // cast throws.
        if (!isOverlappedByStatusBar()) {
            viewBinding.root.let {
                (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin += statusBarHeight
                    it.layoutParams = this
                }
            }
        }
    }

    open fun adaptToNavigationBarOverlap(navigationBarHeight: Int) {
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Edge-to-edge setup runs once the dialog is attached, when its window and the
             * Material container views can be looked up.
             */
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()

                window?.let { window ->
                    enableEdgeToEdge(
                        window,
                        requireDialog(),
                        this@BaseBottomSheet::adaptToStatusBarOverlap,
                        this@BaseBottomSheet::adaptToNavigationBarOverlap
                    )
                }
            }
        }
    }

    /**
     * Lets the sheet draw behind the system bars and reports the bar sizes once
     * the first insets arrive.
     */
    private fun enableEdgeToEdge(
        window: Window,
        dialog: Dialog,
        onStatusBarHeight: (Int) -> Unit,
        onNavigationBarHeight: (Int) -> Unit
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Switches off the contrast scrim the system draws behind the navigation bar, so sheet
            // content beneath it shows through.
            window.setNavigationBarContrastEnforced(false)
        }

        dialog.findViewById<View>(com.google.android.material.R.id.container)?.apply {
            // Without this, the container would pad itself for the system bars and the hooks' own
            // adjustments would be applied twice.
            fitsSystemWindows = false

            // Only the first inset dispatch reaches the hooks. Later dispatches pass through
            // without calling them again.
            var hasAppliedInsets = false

            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                if (!hasAppliedInsets) {
                    onStatusBarHeight(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
                    onNavigationBarHeight(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
                    hasAppliedInsets = true
                }

                // Insets are returned unconsumed so child views still receive them.
                insets
            }
        }

        dialog.findViewById<View>(com.google.android.material.R.id.coordinator)?.apply {
            this.fitsSystemWindows = false
        }
    }



    override fun getTheme(): Int = R.style.BottomSheetThemeDefault

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = reflectViewBinding(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before setupActions, so listeners can rely on views that are already
        // configured.
        setupViews()
        setupActions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment stops referencing the destroyed view hierarchy.
        binding = null
    }

    @Suppress("DEPRECATION")
    override fun onStart() {
        super.onStart()
        // From API 30 the navigation bar is hidden through the insets controller. Older versions
        // use the deprecated flags instead: they keep the layout stable and full-screen, and
        // immersive sticky lets the bar reappear briefly on a swipe.
        dialog?.window?.also {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    it.decorView.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
                }
                else -> {
                    it.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }
        }
    }

}
