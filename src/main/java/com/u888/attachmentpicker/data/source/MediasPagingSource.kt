/*
 * Loads device media one page at a time for paging. Each load asks the repository for the given
 * media types, limited to one album when albumId is set, and turns the result into a load result
 * with neighbouring page keys.
 */
package com.u888.attachmentpicker.data.source

import com.u888.attachmentpicker.data.extension.isEmptyDataOrFail
import com.u888.attachmentpicker.data.extension.toPagingSourceLoadResult
import com.u888.attachmentpicker.data.repository.MediaRepository
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.response.MediaResponse.MediaType

open class MediasPagingSource(
    private val mediaRepository: MediaRepository,
    private val mediaTypes: Array<MediaType>,
    private val albumId: Long? = null
) : BasePagingSource<Int, MediaResponse>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaResponse> {
        // Pages start at 1, and the first load arrives with no key.
        val currentPage = params.key ?: 1
        val loadSize = params.loadSize

        val result = albumId?.let {
            mediaRepository.getMedias(currentPage, loadSize, it, *mediaTypes)
        } ?: kotlin.run {
            mediaRepository.getMedias(currentPage, loadSize, *mediaTypes)
        }

        // Paging stops after an empty or failed page. Otherwise page 3 points back to 2 and
        // forward to 4, while page 1 has no previous key.
        return result.toPagingSourceLoadResult(
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (result.isEmptyDataOrFail()) null else currentPage + 1,
        )
    }
}
