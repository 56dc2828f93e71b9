package com.u888.attachmentpicker.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel

abstract class BaseAttachmentFragment<VB : ViewBinding, VM : BaseViewModel> : BaseFragment<VB, VM>() {

    /**
     * The scope is shared with the parent fragment, so this must be a child fragment;
     * requireParentFragment throws otherwise.
     */
    open val hostViewModel: AttachmentPickerViewModel by lazy {
        ViewModelProvider(requireParentFragment())[AttachmentPickerViewModel::class.java]
    }

    open fun getBottomAnchoredView(): ViewGroup? {
        return viewBinding.root as? ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        hostViewModel.attachmentTabHeightObs.observe(viewLifecycleOwner, ::bottomSheetAttachmentTabHeightObserver)
    }

}
