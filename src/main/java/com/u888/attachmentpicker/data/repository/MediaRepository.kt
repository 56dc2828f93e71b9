package com.u888.attachmentpicker.data.repository

import com.u888.attachmentpicker.data.response.AlbumAllVideosResponse
import com.u888.attachmentpicker.data.response.GalleryAlbumResponse
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.response.MediaResponse.MediaType
import com.u888.attachmentpicker.data.response.SuspensionResult

interface MediaRepository {
    suspend fun getGalleryMedias(page: Int, pageSize: Int): SuspensionResult<List<MediaResponse>>

    suspend fun getMedias(page: Int, pageSize: Int, vararg mediaType: MediaType): SuspensionResult<List<MediaResponse>>

    suspend fun getMedias(page: Int, pageSize: Int, albumId: Long, vararg mediaType: MediaType): SuspensionResult<List<MediaResponse>>

    suspend fun getGalleryAlbums(): SuspensionResult<List<GalleryAlbumResponse>>

    suspend fun getGalleryAlbumAllVideos(): SuspensionResult<AlbumAllVideosResponse?>
}
