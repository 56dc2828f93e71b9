/*
 * Sets up each activity the same way in onCreate. It fixes the orientation, keeps the system bars
 * hidden, inflates the binding through reflectViewBinding and sets it as content, then calls the
 * initView and initAction hooks. Each of those steps runs inside its own tryCatch, and onDestroy
 * drops the binding.
 */
package com.u888.attachmentpicker.ui.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import com.ixreren.vb68.presentation.helper.reflectViewBinding
import com.u888.attachmentpicker.ui.extension.tryCatch

abstract class BaseXActivity<T : ViewBinding> : AppCompatActivity() {

    private var _binding: ViewBinding? = null

    /**
     * Throws if read before the binding is set in onCreate or after onDestroy.
     */
    val binding: T
        get() = _binding as T? ?: throw IllegalStateException("Should be called after onCreateView!")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only API 26 exactly gets SCREEN_ORIENTATION_LOCKED; every other version is forced to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        with(WindowCompat.getInsetsController(window,window.decorView)) {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // Keep the system bars hidden; a swipe shows them transiently
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                hide(WindowInsetsCompat.Type.systemBars())
                // The bars are hidden again on each insets pass, then the default handling applies
                // the insets.
                ViewCompat.onApplyWindowInsets(view, insets)
            }
            actionBar?.hide()
            tryCatch {
                _binding = reflectViewBinding()
                setContentView(binding.root)
            }
            tryCatch { initView() }
            tryCatch { initAction() }
        }
    }

    open fun initView() { }

    open fun initAction() { }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }

}
