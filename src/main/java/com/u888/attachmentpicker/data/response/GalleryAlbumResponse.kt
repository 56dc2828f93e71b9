package com.u888.attachmentpicker.data.response

import android.net.Uri
import androidx.annotation.StringRes

data class GalleryAlbumResponse(
    val bucketId: String,
    val bucketName: String,
    @StringRes val nameResId: Int?,
    val latestItemUri: Uri,
    val itemsCount: Int,
    val latestItemCreatedAt: Long
)
