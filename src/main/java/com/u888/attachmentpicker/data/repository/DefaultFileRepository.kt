/*
 * Lists files from public storage as ItemFileModel rows in a FileResponse, reading external
 * storage 20 matching files at a time. A first load resets pageIndex and returns every matching
 * file under Downloads, followed by page 0 of the whole external storage walk. Each later load
 * with isNext returns only the next page. Both loads run on the IO dispatcher, and pageIndex is
 * the only state kept between calls.
 */
package com.u888.attachmentpicker.data.repository

import android.content.Context
import android.os.Environment
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.data.response.SuspensionResult
import com.u888.attachmentpicker.ui.extension.getFileType
import com.u888.attachmentpicker.ui.model.FileResponse
import com.u888.attachmentpicker.ui.model.ItemFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DefaultFileRepository(private val context: Context) : FileRepository {

    /**
     * Index of the next storage page to read. A first load sets it to 0, and every loadNextPage
     * call raises it by one.
     */
    private var pageIndex = 0

    override suspend fun fetchData(type: FileType, isNext: Boolean): SuspensionResult<FileResponse> {
        return SuspensionResult.create{
            if (isNext) {
                getFilesFromPublicDirectoriesNext(context, type)
            } else {
                getFilesFromPublicDirectories(context, type)
            }
        }
    }

    private suspend fun getFilesFromPublicDirectories(context: Context, type: FileType): FileResponse =
        withContext(Dispatchers.IO) {
            // The reset comes before loadNextPage so a fresh load always reads page 0 and leaves
            // the index at 1 for the next call.
            pageIndex = 0
            FileResponse(mapFilesToItemFileModels(getDownloadFiles(type.values) + loadNextPage(type.values)))
        }

    private suspend fun getFilesFromPublicDirectoriesNext(context: Context, type: FileType): FileResponse =
        withContext(Dispatchers.IO) {
            FileResponse(mapFilesToItemFileModels(loadNextPage(type.values)))
        }

    private fun getDownloadFiles(fileType: String?): List<File> {
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
            .walkBottomUp()
            .filter { shouldIncludeFile(it, fileType) }
            .toList()
    }

    // Returns the next page of 20 files from external storage and advances the page index.
    private fun loadNextPage(fileType: String?): List<File> {
        // With pageIndex 2 the walk skips 40 matching entries and returns entries 41 to 60. A
        // short or empty list means the walk ran out of matches.
        val page = pageIndex
        val files = File(Environment.getExternalStorageDirectory().absolutePath)
            .walkBottomUp()
            .filter { shouldIncludeFile(it, fileType) }
            .drop(page * 20)
            .take(20)
            .toList()
        pageIndex++
        return files
    }

    private fun mapFilesToItemFileModels(files: List<File>): List<ItemFileModel> {
        // Ids start at 3 and restart with every response, so the first item of a next page also
        // gets 3.
        return files.mapIndexed { index, file ->
            ItemFileModel(index + 3, file.name, file.extension, file.path, file)
        }
    }

    private fun shouldIncludeFile(file: File, fileType: String?): Boolean {
        // A null type or ALL accepts every walked entry, directories included. Otherwise the
        // entry's getFileType result must equal the type string.
        return if (fileType == null || fileType == FileType.ALL.values) {
            true
        } else {
            file.getFileType() == fileType
        }
    }

}
