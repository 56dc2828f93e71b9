package com.u888.attachmentpicker.data.enumeration

/**
 * values is what File.getFileType() returns for a file of this kind.
 */
enum class FileType(val values: String) {
    ALL("all"), IMAGE("image"), VIDEO("video"), AUDIO("audio")
}
