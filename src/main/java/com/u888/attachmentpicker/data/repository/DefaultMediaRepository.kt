/*
 * Reads images and videos from the platform MediaStore and wraps each result in SuspensionResult.
 * The media queries differ only in the selection text they build from the requested types and an
 * optional album bucket. Paging and row mapping stay in queryMediaPage, and album listing goes to
 * getGalleryAlbums. The all-videos summary runs its own query.
 */
package com.u888.attachmentpicker.data.repository

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.u888.attachmentpicker.data.response.AlbumAllVideosResponse
import com.u888.attachmentpicker.data.response.GalleryAlbumResponse
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.response.MediaResponse.MediaType
import com.u888.attachmentpicker.data.response.SuspensionResult

class DefaultMediaRepository(private val context: Context) : MediaRepository {

    /**
     * The gallery mixes images and videos by passing both to the vararg overload.
     */
    override suspend fun getGalleryMedias(page: Int, pageSize: Int): SuspensionResult<List<MediaResponse>> {
        return getMedias(
            page, pageSize, mediaType = *arrayOf(MediaType.Image, MediaType.Video)
        )
    }

    override suspend fun getMedias(
        page: Int, pageSize: Int, vararg mediaType: MediaType
    ): SuspensionResult<List<MediaResponse>> = SuspensionResult.create {
        // Each type becomes one MEDIA_TYPE equality, and these are joined with OR. For example,
        // Image and Video give the image constant OR the video constant.
        queryMediaPage(
            context.contentResolver,
            page,
            pageSize,
            mediaType.joinToString(" OR ") { "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${it.toMediaStoreType()}" }
        )
    }

    override suspend fun getMedias(
        page: Int, pageSize: Int, albumId: Long, vararg mediaType: MediaType
    ): SuspensionResult<List<MediaResponse>> {
        return SuspensionResult.create {
            val resolver = context.contentResolver
            // The parentheses keep the whole OR group under the bucket filter. Without them, rows
            // of the last listed type from any album would also match.
            queryMediaPage(
                resolver,
                page,
                pageSize,
                "${MediaStore.MediaColumns.BUCKET_ID} = $albumId AND (" +
                    mediaType.joinToString(" OR ") { "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${it.toMediaStoreType()}" } +
                    ")"
            )
        }
    }

    override suspend fun getGalleryAlbums(): SuspensionResult<List<GalleryAlbumResponse>> {
        return SuspensionResult.create {
            getGalleryAlbums(context.contentResolver, MediaType.Image, MediaType.Video)
        }

    }

    /**
     * Summarises a virtual album of all videos: the cover is the most recently modified video, and
     * the count is the number of video rows. The result is built only when a cover was found, so
     * it is null when there is no video, the cursor is null, or the device is below Android Q.
     */
    override suspend fun getGalleryAlbumAllVideos() : SuspensionResult<AlbumAllVideosResponse?>{
        return SuspensionResult.create {
            var cover: Uri? = null
            var videoCount: Int = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val contentUri: Uri = MediaStore.Files.getContentUri("external")
                val projection = arrayOf(MediaStore.Files.FileColumns._ID)
                context.contentResolver.query(
                    contentUri,
                    projection,
                    "${ MediaStore.Files.FileColumns.MEDIA_TYPE} = ?", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()),
                    "${ MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
                )?.use { videoCursor->
                    val idColumn: Int = videoCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    // Rows are sorted by DATE_MODIFIED descending, so the first row is the newest
                    // video.
                    if (videoCursor.moveToFirst()){
                        val id = videoCursor.getLong(idColumn)
                        cover = Uri.withAppendedPath(contentUri, id.toString())
                    }
                    // The count covers every video row, not only the row read for the cover.
                    videoCount = videoCursor.count
                }
            }else{
                Log.e("MediaRepository", "getAlbumAllVideos(): Invalid SDK version for video album!")
            }
            // Any row sets the cover, so a null cover means no video row was read and the count is
            // not reported.
            if (cover != null){
                AlbumAllVideosResponse(
                    coverPath = cover,
                    videoCount = videoCount
                )
            }else{
                null
            }
        }
    }

}
