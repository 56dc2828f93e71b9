/*
 * Describes each picker tab by its title, its pair of icons and its fragment class.
 */
package com.u888.attachmentpicker.ui.model

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.ui.view.attachment.FileFragment
import com.u888.attachmentpicker.ui.view.attachment.GalleryFragment

/**
 * The tabs of the picker sheet, in display order.
 */
enum class UiTabAttachmentItemModel(
    val title: String,
    @DrawableRes val activatedIcon: Int,
    @DrawableRes val inactivatedIcon: Int,
    val fragmentClass: Class<out Fragment>
) {
    /**
     * values() lists the constants in this declaration order.
     */
    GALLERY("Gallery", R.drawable.ic_tab_gallery_activated, R.drawable.ic_tab_gallery, GalleryFragment::class.java),
    FILE("Files", R.drawable.ic_tab_file_activated, R.drawable.ic_tab_file, FileFragment::class.java);

    /**
     * Built from the constant name, for example icon_GALLERY and title_FILE, so renaming a
     * constant changes its tags.
     */
    val iconTag: String get() = "icon_$name"
    val titleTag: String get() = "title_$name"
}
