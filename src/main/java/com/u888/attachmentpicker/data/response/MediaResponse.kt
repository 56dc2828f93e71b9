package com.u888.attachmentpicker.data.response

import android.net.Uri

data class MediaResponse(
    val id: Int,
    val name: String,
    val mime: String,
    val size: Long,
    val uri: Uri,
    val path: String,
    val dateAdded: Long,
    val dateModified: Long,
    val mediaType: MediaType
) {
    sealed class MediaType {
        object Image : MediaType()
        data class Audio(val duration: Long) : MediaType()
        /**
         * The companion stands for "videos" wherever a type is asked for without a duration.
         */
        open class Video(val duration: Long) : MediaType() {
            companion object : Video(0L)
        }
    }
}
