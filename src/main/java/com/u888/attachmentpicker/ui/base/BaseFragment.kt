/*
 * Gives fragments a shared lifecycle: onCreateView stores a binding from reflectViewBinding and
 * returns its root, onViewCreated runs the subclass hooks in a fixed order and subscribes to the
 * view model's message streams, and onDestroyView drops the binding. The view model comes from
 * Koin through viewModelForClass, so subclasses only supply the hooks.
 */
package com.u888.attachmentpicker.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.u888.attachmentpicker.ui.extension.getKClassFromGenericType
import com.u888.attachmentpicker.ui.extension.reflectViewBinding
import com.u888.attachmentpicker.ui.extension.showMessageWithFormat
import com.u888.attachmentpicker.ui.extension.showSnackMsg
import org.koin.androidx.viewmodel.ext.android.viewModelForClass

abstract class BaseFragment<VB: ViewBinding, VM: BaseViewModel> : Fragment() {

    private var binding: ViewBinding? = null

    open val viewModel: VM by viewModelForClass(getKClassFromGenericType(1))

    /**
     * Null before onCreateView and after onDestroyView, for callers that may run outside the
     * view's lifetime.
     */
    val weakViewBinding: VB? get() = binding as VB?

    val viewBinding: VB
        get() = binding as VB? ?: throw IllegalStateException("Should be called after onCreateView!")

    @get:LayoutRes
    abstract val layoutRes: Int


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = reflectViewBinding(inflater, container)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views between onDestroyView and a later onCreateView.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupActions()
        // Observers tied to viewLifecycleOwner stop when the view is destroyed, so a recreated
        // view does not get duplicate subscriptions.
        setupViewObserving(viewLifecycleOwner)
        viewModel.messageObs.observe(viewLifecycleOwner) { msgId -> view.showSnackMsg(msgId) }
        viewModel.messageWithFormatObs.observe(viewLifecycleOwner) { msgWithFormat -> view.showMessageWithFormat(msgWithFormat) }
    }

    abstract fun setupViews()

    abstract fun setupActions()

    abstract fun setupViewObserving(owner: LifecycleOwner)

}
