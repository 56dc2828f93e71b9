package com.u888.attachmentpicker.data.repository

import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.data.response.SuspensionResult
import com.u888.attachmentpicker.ui.model.FileResponse

interface FileRepository {
    /**
     * isNext false starts again from the first page; true continues with the next one.
     */
    suspend fun fetchData(type: FileType, isNext: Boolean): SuspensionResult<FileResponse>
}
