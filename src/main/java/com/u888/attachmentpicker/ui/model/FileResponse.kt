/*
 * Wraps a list of file rows under a single files property.
 */
package com.u888.attachmentpicker.ui.model

data class FileResponse(val files: List<ItemFileModel>)
