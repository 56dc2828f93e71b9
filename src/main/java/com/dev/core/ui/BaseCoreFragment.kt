package com.dev.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A binding-backed screen of the host activity. Pushed screens are added on top of this one in the
 * same container; Back or popFragment removes them again, and popping the root leaves the activity.
 */
abstract class BaseCoreFragment<VB : ViewBinding> : Fragment() {
    val TAG: String = javaClass.simpleName

    private var _binding: VB? = null
    private var isPushed = false
    val binding: VB get() = _binding!!

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun setupViews()

    abstract fun setupActions()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupActions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun pushFragment(fragment: BaseCoreFragment<*>) {
        fragment.isPushed = true
        parentFragmentManager.beginTransaction().add(id, fragment, fragment.TAG).commit()
        requireActivity().onBackPressedDispatcher.addCallback(fragment) { fragment.popFragment() }
    }

    /**
     * Removes this screen itself (not the top one), so a screen that pushes a new one and then pops
     * is replaced by it.
     */
    fun popFragment() {
        if (isPushed) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        } else {
            requireActivity().finish()
        }
    }
}
