/*
 * A ContentChangeObserver fixed to the external MediaStore Files uri.
 */
package com.u888.attachmentpicker.ui.common

import android.content.ContentResolver
import android.provider.MediaStore

/**
 * Watches every external media row (images, videos, audio and other files).
 */
class ExternalContentChangeObserve(contentResolver: ContentResolver) : ContentChangeObserver(contentResolver) {
    /**
     * register runs during construction, so no separate call is needed to start watching.
     */
    init {
        register(MediaStore.Files.getContentUri("external"))
    }
}
