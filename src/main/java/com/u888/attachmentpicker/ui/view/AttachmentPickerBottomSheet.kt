/*
 * Shows a bottom sheet dialog for picking attachments, with a row of attachment-type tabs and a
 * picked-count latch floating over the dialog content instead of living in the fragment layout.
 * setupViews creates those two overlay views and setupActions wires their listeners and the
 * sheet's slide callback. The view model drives the flow: its selected tab chooses which child
 * fragment is shown, and its picked list decides whether the tabs or the latch is visible. Picked
 * URIs go to the result handler on a latch click or a single-pick submit, while a plain dismiss
 * sends an empty array. Sliding the sheet below its collapsed offset drags the overlay views down
 * with it, and sliding up snaps them back.
 */
package com.u888.attachmentpicker.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.callback.DispatchLambda
import app.camera.ActionRunnable
import com.google.android.material.tabs.TabLayout
import com.u888.attachmentpicker.AttachmentPicker
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.databinding.BottomSheetAttachmentPickerBinding
import com.u888.attachmentpicker.databinding.TabAttachmentItemBinding
import com.u888.attachmentpicker.databinding.TabAttachmentsBinding
import com.u888.attachmentpicker.ui.base.BaseBottomSheet
import com.u888.attachmentpicker.ui.extension.getAvailableDisplayHeight
import com.u888.attachmentpicker.ui.extension.dp
import com.u888.attachmentpicker.ui.extension.setTextColorRes
import com.u888.attachmentpicker.ui.extension.doOnSizeReady
import com.u888.attachmentpicker.ui.extension.gone
import com.u888.attachmentpicker.ui.model.UiTabAttachmentItemModel
import com.u888.attachmentpicker.ui.view.widget.LatchPickedAttachmentsView
import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder

class AttachmentPickerBottomSheet : BaseBottomSheet<BottomSheetAttachmentPickerBinding>() {

    /**
     * Resolved again on every read: the parent fragment if there is one, otherwise the host
     * context, and null when that one does not implement the handler.
     */
    private val resultHandler: AttachmentPicker.ResultHandler? by ResultHandlerDelegate(this)

    private val viewModel: AttachmentPickerViewModel by viewModel {
        // The multi-pick limit from the arguments, 50 when none was given.
        DispatchLambda(this, 13)() as ParametersHolder
    }

    /**
     * One tab per enum value, in declaration order; tab positions index straight into this list in
     * the tab listener.
     */
    private val attachmentTypeConfigs: List<UiTabAttachmentItemModel> by lazy {
        UiTabAttachmentItemModel.values().toList()
    }

    /**
     * Both overlay views are created in setupViews and cleared in onDestroyView, so every use goes
     * through a null-safe call.
     */
    private var tabLayout: TabLayout? = null
    private var latchPickedView: LatchPickedAttachmentsView? = null

    /**
     * The tab bar floating over the sheet's content.
     */
    val floatingView: View? get() = tabLayout

    override val layoutRes: Int = R.layout.bottom_sheet_attachment_picker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The height is read only once the tab bar has a size, so the view model receives the
        // measured height rather than zero.
        tabLayout?.doOnSizeReady {
            tabLayout?.let {
                viewModel.setAttachmentTabHeight(it.height)
                animateDownThenUp(it, 300L)
            }
        }
        // Each change of the selected tab swaps the visible child fragment.
        viewModel.selectedTab.observe(viewLifecycleOwner, ::switchAttachmentFragment)
        // The latch view replaces the tabs while attachments are picked
        viewModel.pickedAttachmentsObs.observe(viewLifecycleOwner) {
            if (it.isEmpty()) {
                hideLatchPickedAttachments()
                showAttachmentTabs()
            } else {
                hideAttachmentTabs()
                latchPickedView?.setPickedCount(it.size)
                showLatchPickedAttachments()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation bar is hidden again on every insets pass, and a swipe brings it back only
        // for a moment.
        val insetsController = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { view, windowInsets ->
            insetsController.hide(WindowInsetsCompat.Type.navigationBars())
            ViewCompat.onApplyWindowInsets(view, windowInsets)
        }

        // Bound to the fragment's own lifecycle because it is registered in onCreate, before any
        // view exists; when the picked list is null nothing is delivered and the sheet stays open.
        viewModel.singlePickAttachmentSubmitObs.observe(this) {
            viewModel.pickedAttachmentsObs.value?.toTypedArray()?.let { uris ->
                resultHandler?.onAttachmentPickingResult(uris)
                super.onDismiss(requireDialog())
            }
        }
    }

    override fun setupActions() {
        latchPickedView?.setOnClickListener {
            // Bypasses this class's onDismiss so the picked result is not followed by an empty one
            viewModel.pickedAttachmentsObs.value?.toTypedArray()?.let { uris ->
                resultHandler?.onAttachmentPickingResult(uris)
                super.onDismiss(requireDialog())
            }
        }
        (dialog as BottomSheetDialog).behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            // Slide offsets from the sheet behavior are negative only between the collapsed and
            // hidden states, so the overlay follows the sheet only in that range.
            private var lastSlideOffset = 0F

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset < 0) {
                    // Uses the change since the last callback, so the sheet moving back up yields
                    // a negative shift: with a 900px sheet going from -0.1 to -0.2 the views move
                    // down 900 × 2/3 × 0.1 = 60px, and going back from -0.2 to -0.1 moves them up
                    // 60px.
                    onSlidingDown(bottomSheet.height * (2F / 3F) * (lastSlideOffset - slideOffset))
                } else if (slideOffset > lastSlideOffset) {
                    onSlidingUp()
                }
                // Kept for the next callback's delta.
                lastSlideOffset = slideOffset
            }

        })

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view are ignored; every tab added in setupViews has one.
                val customView = tab?.customView ?: return
                // Relies on the tab order matching attachmentTypeConfigs, which holds because
                // setupViews adds one tab per entry in that order.
                val tabItemModel = attachmentTypeConfigs[tab.position]
                viewModel.selectTab(tabItemModel)
                // The icon and title are found through the tags set on them in setupViews.
                customView.findViewWithTag<ImageView>(tabItemModel.iconTag)?.setImageResource(tabItemModel.activatedIcon)
                customView.findViewWithTag<TextView>(tabItemModel.titleTag).setTextColorRes(R.color.tab_attachments_content_highlighted)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView ?: return
                val tabItemModel = attachmentTypeConfigs[tab.position]
                customView.findViewWithTag<ImageView>(tabItemModel.iconTag)?.setImageResource(tabItemModel.inactivatedIcon)
                customView.findViewWithTag<TextView>(tabItemModel.titleTag).setTextColorRes(R.color.tab_attachments_content)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    override fun setupViews() {
        // The overlay views go into the dialog's content frame, so they stay anchored to the
        // window rather than scrolling with the sheet.
        val root: FrameLayout = requireDialog().findViewById(android.R.id.content)
        val context = requireContext()

        // Add latch view of picked attachments
        latchPickedView =
            LatchPickedAttachmentsView(context = context).also { view ->
                view.layoutParams =
                    FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.BOTTOM).apply {
                        marginEnd = 20.dp
                        bottomMargin = 30.dp
                    }

                root.addView(view)
            }
        // The latch starts hidden and is shown only once the picked list is non-empty.
        latchPickedView?.gone()

        // Add attachment types tab layout
        tabLayout = TabAttachmentsBinding.inflate(layoutInflater, root, false).root.apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)

            root.addView(this)
        }
        tabLayout?.let {
            attachmentTypeConfigs.forEach { tabItemModel ->
                it.newTab().apply {
                    val itemBinding = TabAttachmentItemBinding.inflate(layoutInflater, it, false).apply {
                        this.root.setBackgroundResource(R.color.tab_attachments)
                        imageIndicator.apply {
                            tag = tabItemModel.iconTag
                            // The starting icon and colour come from an identity comparison with
                            // the currently selected tab.
                            setImageResource(if (viewModel.selectedTab.value === tabItemModel) tabItemModel.activatedIcon else tabItemModel.inactivatedIcon)
                        }

                        textTitle.apply {
                            tag = tabItemModel.titleTag
                            text = tabItemModel.title
                            setTextColorRes(if (viewModel.selectedTab.value === tabItemModel) R.color.tab_attachments_content_highlighted else R.color.tab_attachments_content)
                        }
                    }

                    customView = itemBinding.root
                    it.addTab(this)
                }
            }
        }
    }

    override fun adaptToNavigationBarOverlap(navigationBarHeight: Int) {
        tabLayout?.let {
            // Raises the existing bottom padding by half the bar height: an 8px padding with a
            // 48px bar becomes 32px.
            val newPaddingBottom = it.paddingBottom + navigationBarHeight / 2
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, newPaddingBottom)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The sheet content is at least as tall as the available display height.
        view.minimumHeight = view.context.getAvailableDisplayHeight()
        return view
    }

    private fun switchAttachmentFragment(tabAttachmentItemModel: UiTabAttachmentItemModel) {
        // Runs in the view lifecycle scope, so it is dropped if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            changeExistingFragment(tabAttachmentItemModel.fragmentClass)
        }
    }

    /**
     * Shows the tab's fragment (tagged by its class name) in the container, adding it on first
     * use, and hides the other tabs' fragments. They are child fragments, so they reach the host
     * view model through this sheet.
     */
    private fun changeExistingFragment(fragmentClass: Class<out Fragment>) {
        val tag = fragmentClass.name
        val transaction = childFragmentManager.beginTransaction()
        // Only fragments in the attachment container with a different tag are hidden, so the
        // target is never hidden and shown in the same transaction.
        childFragmentManager.fragments
            .filter { it.id == R.id.layout_attachment_container && it.tag != tag }
            .forEach { transaction.hide(it) }
        val existing = childFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            // Added by class, so the fragment manager creates the instance; later calls find it by
            // tag and only show it.
            transaction.add(R.id.layout_attachment_container, fragmentClass, null, tag)
        }
        // The commit is asynchronous, so the switch takes effect on a later main-thread pass.
        transaction.commit()
    }

    /**
     * Dismissing without submitting delivers an empty result.
     * */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The empty array arrives after the base dismissal has run.
        resultHandler?.onAttachmentPickingResult(arrayOf())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The overlay views belong to the dialog's content frame, not to this fragment's view, so
        // they must be detached by hand or they would outlive the view.
        latchPickedView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        tabLayout?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }

        latchPickedView = null
        tabLayout = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The insets listener set in onCreate holds this sheet, so it goes with it.
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView, null)
    }

    private fun animateDownThenUp(view: View, duration: Long) {
        // Moves 60dp down and then back to rest, each leg taking the given duration, so 600ms in
        // total for a 300ms duration.
        val moveDown = ObjectAnimator.ofFloat(view, "translationY", 60.dp.toFloat()).setDuration(duration)
        val moveUp = ObjectAnimator.ofFloat(view, "translationY", 0F).setDuration(duration)
        AnimatorSet().apply {
            playSequentially(moveDown, moveUp)
            start()
        }
    }

    private fun showAttachmentTabs() {
        tabLayout?.run {
            if (visibility != View.VISIBLE) {
                // Coming back from gone, the tabs start transparent and one full height lower,
                // then fade and slide into place.
                alpha = 0F
                translationY = height.toFloat()
                visibility = View.VISIBLE
                animate().alpha(1F).translationY(0F).setDuration(300L).start()
            } else if (alpha < 1F) {
                // A hide still running is replaced, so its end action does not hide the tabs.
                animate().alpha(1F).translationY(0F).setDuration(300L).start()
            }
        }
    }

    private fun hideAttachmentTabs() {
        tabLayout?.run {
            if (visibility != View.GONE) {
                // The mirror of the show path: fades out while sliding down by its own height, and
                // the end action runs once the 300ms finish.
                animate().alpha(0F)
                    .translationY(tabLayout?.height?.toFloat() ?: 0F)
                    .setDuration(300L)
                    .withEndAction(ActionRunnable(this@AttachmentPickerBottomSheet, 22))
                    .start()
            }
        }
    }

    private fun showLatchPickedAttachments() {
        latchPickedView?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                // Scales up from whatever scale the view holds, which is 0 after a finished hide.
                animate().scaleX(1F).scaleY(1F).setDuration(200L).start()
            } else if (scaleX < 1F) {
                // A hide still running is replaced, so its end action does not hide the latch.
                animate().scaleX(1F).scaleY(1F).setDuration(200L).start()
            }
        }
    }

    private fun hideLatchPickedAttachments() {
        latchPickedView?.let { view ->
            if (view.visibility != View.GONE) {
                // Shrinks to nothing over 200ms, and the end action runs when the animation
                // finishes.
                view.animate().scaleX(0F).scaleY(0F).setDuration(200L).withEndAction(ActionRunnable(view, 23)).start()
            }
        }
    }

    private fun onSlidingDown(pixelOffset: Float) {
        tabLayout?.run {
            // Adds to the current translation, so positive offsets push the views down and
            // negative ones pull them back.
            translationY += pixelOffset
        }
        latchPickedView?.run {
            translationY += pixelOffset
        }
    }

    private fun onSlidingUp() {
        tabLayout?.run {
            // Only a downward translation is reset; one that is zero or upward is left as it is.
            if (translationY > 0) {
                translationY = 0F
            }
        }
        latchPickedView?.run {
            if (translationY > 0) {
                translationY = 0F
            }
        }
    }

    companion object {
        const val TAG = "AttachmentPickerBottomSheet"
        /**
         * Argument key under which the multi-pick limit is passed to this sheet.
         */
        const val ARGUMENT_MULTI_PICK_LIMIT_KEY = "multi_pick_limit"
    }
}
