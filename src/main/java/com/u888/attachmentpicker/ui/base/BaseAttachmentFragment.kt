package com.u888.attachmentpicker.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import app.callback.DispatchLambda
import androidx.viewbinding.ViewBinding

import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel

abstract class BaseAttachmentFragment<VB : ViewBinding, VM : BaseViewModel> : BaseFragment<VB, VM>() {

    /**
     * The scope is shared with the parent fragment, so this must be a child fragment;
     * requireParentFragment throws otherwise. Koin resolves it from the parent's store.
     */
    open val hostViewModel: AttachmentPickerViewModel by lazy {
        DispatchLambda(this, 12)() as AttachmentPickerViewModel
    }

    open fun getBottomAnchoredView(): ViewGroup? {
        return viewBinding.root as? ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        hostViewModel.attachmentTabHeightObs.observe(viewLifecycleOwner, ::bottomSheetAttachmentTabHeightObserver)
    }

    /**
     * Keeps the end of the bottom-anchored view scrollable clear of the sheet's floating tab bar.
     */
    private fun bottomSheetAttachmentTabHeightObserver(height: Int) {
        getBottomAnchoredView()?.apply {
            clipToPadding = false
            setPadding(paddingLeft, paddingTop, paddingRight, height)
        }
    }

}
