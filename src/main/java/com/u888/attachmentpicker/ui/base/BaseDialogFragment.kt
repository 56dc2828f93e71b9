/*
 * Base for dialog fragments that log each lifecycle step, inflate their binding by reflection and
 * hide the activity's status bar unless a subclass turns that off. Subclass hooks run inside
 * tryCatch from the matching callbacks. View setup happens in onViewCreated, and observers are set
 * up there and again on every onStart.
 */
package com.u888.attachmentpicker.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.ui.extension.reflectViewBinding
import com.u888.attachmentpicker.ui.extension.tryCatch

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    /**
     * The log tag is the concrete subclass name, so logs show which dialog produced them.
     */
    private val tag = this.javaClass.simpleName

    private var viewBinding: VB? = null

    val binding get() = checkNotNull(viewBinding) { "Should be called after onCreateView!" }

    @get:LayoutRes
    abstract val layoutRes: Int

    /**
     * Read through isHideStatusBar, which is checked on every inset dispatch and in onStart.
     */
    private var hideStatusBar = true
    open fun getHorizontalMargin(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(tag, "onCreate")

        // The controller belongs to the host activity's window, not the dialog's. Bars it hides
        // can be brought back briefly by a swipe anywhere in the activity.
        val windowInsetsController =
            WindowCompat.getInsetsController(
                requireActivity().window,
                requireActivity().window.decorView
            )
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hides the status bar again on each inset dispatch while isHideStatusBar is true, so it
        // stays hidden after system-bar changes. This replaces any listener already set on the
        // activity's decor view.
        ViewCompat.setOnApplyWindowInsetsListener(
            requireActivity().window.decorView
        ) { view, insets ->
            if (isHideStatusBar()) {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
            }
            // Continues with the decor view's default inset handling so layout still receives the
            // insets.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(tag, "onCreateDialog")
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background lets the layout's own shape and margins show around
            // the content.
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.window?.attributes?.windowAnimations = R.style.DialogAnimationDefault
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.i(tag, "onAttach")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.i(tag, "onViewStateRestored")
        tryCatch { onViewRestored(savedInstanceState) }
    }

    override fun onStart() {
        super.onStart()
        Log.i(tag, "onStart")
        // initObserver already ran in onViewCreated, so on first show it runs twice, and again
        // after every restart. Implementations must cope with repeated calls.
        tryCatch { initObserver() }
        if (isHideStatusBar()) {
            // Targets the platform action bar. When the activity has none, the safe call does
            // nothing.
            requireActivity().actionBar?.hide()
        }

    }

    override fun onResume() {
        super.onResume()
        Log.i(tag, "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(tag, "onViewCreated")
        // Views are set up before actions and observers so that both can use them.
        tryCatch { initView(savedInstanceState) }
        tryCatch { initAction() }
        tryCatch { initObserver() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(tag, "onSaveInstanceState")
        tryCatch { onSaveState(outState) }
    }

    override fun onPause() {
        super.onPause()
        Log.i(tag, "onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.i(tag, "onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i(tag, "onDestroyView")
        // After this, binding throws until the next onCreateView.
        tryCatch { viewBinding = null }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(tag, "onDestroy")
        // The insets listener set in onCreate holds this fragment, so it goes with it.
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView, null)
    }

    override fun onDetach() {
        super.onDetach()
        Log.i(tag, "onDetach")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Log.i(tag, "onLowMemory")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = reflectViewBinding(inflater, container)
        return binding.root
    }

    /**
     * Subclasses can override this or call setHideStatusBar. The value is read each time it is
     * needed, so a change after onCreate takes effect at the next inset dispatch or onStart.
     */
    open fun isHideStatusBar(): Boolean {
        return hideStatusBar
    }

    open fun setHideStatusBar(hideStatusBar: Boolean) {
        this.hideStatusBar = hideStatusBar
    }

    open fun onViewRestored(state: Bundle?) {}
    open fun initView(state: Bundle?) {}
    open fun initAction() {}
    open fun initObserver() {}
    open fun onSaveState(outState: Bundle) {}
}
