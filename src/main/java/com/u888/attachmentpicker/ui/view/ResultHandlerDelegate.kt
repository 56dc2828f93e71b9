package com.u888.attachmentpicker.ui.view

import androidx.fragment.app.Fragment
import com.u888.attachmentpicker.AttachmentPicker
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Resolves the result handler from the parent fragment, or from the host context when there is no parent fragment.
 */
class ResultHandlerDelegate(private val fragment: Fragment) : ReadOnlyProperty<Any, AttachmentPicker.ResultHandler?> {
    /**
     * Evaluated on each access, with no caching.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): AttachmentPicker.ResultHandler? {
        val context = fragment.context
        val parentFragment = fragment.parentFragment
        // A parent fragment takes precedence. If it does not implement ResultHandler, the result
        // is null even when the host does.
        return if (parentFragment != null) {
            parentFragment as? AttachmentPicker.ResultHandler
        } else {
            context as? AttachmentPicker.ResultHandler
        }
    }
}
