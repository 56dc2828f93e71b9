package com.u888.attachmentpicker.ui.model

import java.io.File

/**
 * A row of the file tab. size is 0 unless given.
 */
data class ItemFileModel(
    val id: Int,
    val name: String,
    val extension: String,
    val path: String,
    val file: File,
    val size: Int = 0
)
