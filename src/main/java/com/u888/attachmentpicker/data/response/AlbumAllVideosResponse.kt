package com.u888.attachmentpicker.data.response

import android.net.Uri

data class AlbumAllVideosResponse(val coverPath: Uri?, val videoCount: Int)
