/*
 * Holds the MediaStore queries shared by the media repository. One query reads a page of media
 * rows into MediaResponse objects, and the other groups media into gallery albums. A mapping turns
 * MediaResponse.MediaType into the MEDIA_TYPE constants that callers put into raw selection text.
 * Both queries read the external Files collection, and each item URI is built by appending the row
 * id to that collection URI.
 */
package com.u888.attachmentpicker.data.repository

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.response.GalleryAlbumResponse
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.util.ContentProviderHelper

/**
 * Reads one page of rows that match selection; paging and ordering by DATE_MODIFIED are handed to
 * ContentProviderHelper.queryPaging. A null cursor yields an empty list. Rows of an unknown media
 * type are logged and skipped, so a page can hold fewer than pageSize items.
 */
internal fun queryMediaPage(
    resolver: ContentResolver,
    page: Int,
    pageSize: Int,
    selection: String?
): MutableList<MediaResponse> {
    val medias = mutableListOf<MediaResponse>()
    val collection = MediaStore.Files.getContentUri("external")
    // DURATION is projected for every row but read only for audio and video rows.
    val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.DATE_ADDED,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Video.VideoColumns.DURATION
    )
    val cursor = ContentProviderHelper.queryPaging(
        contentResolver = resolver,
        uri = collection,
        projection = projection,
        selection = selection,
        orderByColumn = MediaStore.Files.FileColumns.DATE_MODIFIED,
        page = page,
        pageSize = pageSize,
        selectionArgs = null
    )

    // use closes the cursor even when getColumnIndexOrThrow throws for a missing column.
    cursor?.use { c ->
        val idColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
        val nameColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
        val mimeTypeColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
        val sizeColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
        val mediaTypeColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
        val dateAddedColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
        val dateModifiedColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
        val dataColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)

        while (c.moveToNext()) {
            val id = c.getInt(idColumn)
            val name = c.getString(nameColumn)
            val mime = c.getString(mimeTypeColumn)
            val size = c.getLong(sizeColumn)
            // Content URI of the row: id 42 gives the collection URI followed by /42.
            val uri = Uri.withAppendedPath(collection, id.toString())
            val mediaType = c.getInt(mediaTypeColumn)
            // Dates are read as text and parsed, and a null or non-numeric value becomes 0.
            val dateAdded = c.getString(dateAddedColumn)?.toLongOrNull() ?: 0L
            val dateModified = c.getString(dateModifiedColumn)?.toLongOrNull() ?: 0L
            val path = c.getString(dataColumn)

            when (mediaType) {
                // Audio and video rows both become MediaType.Video carrying their duration, which
                // is 0 when absent or unparsable.
                MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                    val durationColumn = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                    val duration = c.getString(durationColumn)?.toLongOrNull() ?: 0L
                    medias.add(
                        MediaResponse(
                            id,
                            name,
                            mime,
                            size,
                            uri,
                            path,
                            dateAdded,
                            dateModified,
                            mediaType = MediaResponse.MediaType.Video(duration)
                        )
                    )
                }

                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> {
                    medias.add(
                        MediaResponse(
                            id,
                            name,
                            mime,
                            size,
                            uri,
                            path,
                            dateAdded,
                            dateModified,
                            mediaType = MediaResponse.MediaType.Image
                        )
                    )
                }

                else -> Log.e("MediaRepository", "getMedias(): Unknown media type for file: id=$id, name=$name")
            }
        }
    }
    // Items keep the cursor order returned by the paging query.
    return medias
}

// Groups the matching media by bucket, keeping the newest item of each bucket as its cover.
internal fun getGalleryAlbums(
    resolver: ContentResolver,
    vararg types: MediaResponse.MediaType
): List<GalleryAlbumResponse> {
    val albums = mutableListOf<GalleryAlbumResponse>()
    val contentUri = MediaStore.Files.getContentUri("external")
    // Only rows that have a bucket and a requested type are returned, newest DATE_ADDED first. The
    // first row seen for each bucket therefore already holds its newest item.
    val cursor = resolver.query(
        contentUri,
        arrayOf(
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        ),
        "${MediaStore.MediaColumns.BUCKET_ID} IS NOT NULL AND (" +
            types.joinToString(" OR ") { "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${it.toMediaStoreType()}" } +
            ")",
        null,
        "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
    )

    cursor?.use { c ->
        val bucketIdColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)
        val bucketNameColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        val idColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
        val dateAddedColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
        // LinkedHashMap keeps buckets in first-seen order, so the albums come out sorted by their
        // newest item, newest first.
        val albumMap = LinkedHashMap<String, GalleryAlbumResponse>()

        while (c.moveToNext()) {
            val bucketId = c.getString(bucketIdColumn)
            val id = c.getLong(idColumn)
            val bucketName = c.getString(bucketNameColumn)
            val dateAdded = c.getLong(dateAddedColumn)

            // The first row of a bucket creates its album with count 1 and that row as cover. For
            // example, rows dated 300, 200 and 100 in one bucket end as count 3 with the 300 row
            // as cover.
            if (!albumMap.containsKey(bucketId)) {
                albumMap[bucketId] = GalleryAlbumResponse(
                    bucketId,
                    bucketName,
                    albumNameResId(bucketName),
                    Uri.withAppendedPath(contentUri, id.toString()),
                    1,
                    dateAdded
                )
            } else {
                val album = albumMap[bucketId]
                if (album != null) {
                    var latestItemUri = album.latestItemUri
                    var latestItemCreatedAt = album.latestItemCreatedAt
                    // Only a strictly later date replaces the cover, so on equal dates the row
                    // seen first stays.
                    if (dateAdded > album.latestItemCreatedAt) {
                        latestItemUri = Uri.withAppendedPath(contentUri, id.toString())
                        latestItemCreatedAt = dateAdded
                    }
                    // Each further row replaces the entry with a copy whose count is one higher.
                    albumMap[bucketId] = album.copy(
                        latestItemUri = latestItemUri,
                        itemsCount = album.itemsCount + 1,
                        latestItemCreatedAt = latestItemCreatedAt
                    )
                }
            }
        }
        albums.addAll(albumMap.values)
    }
    // A null cursor leaves the list empty.
    return albums
}

/**
 * The when has no else, so it must cover every MediaType, and a new subtype needs a branch here.
 * Image is matched by equality and the other two by type check.
 */
internal fun MediaResponse.MediaType.toMediaStoreType(): Int {
    return when (this) {
        MediaResponse.MediaType.Image -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        is MediaResponse.MediaType.Audio -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        is MediaResponse.MediaType.Video -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    }
}

/**
 * Matches a bucket name to a localized album title, ignoring case. For example, "Camera" or
 * "CAMERA" gives gallery_album_camera, while any other name gives null.
 */
private fun albumNameResId(name: String): Int? {
    return when (name.lowercase()) {
        "screenshots" -> R.string.gallery_album_screenshot
        "camera" -> R.string.gallery_album_camera
        "download" -> R.string.gallery_album_download
        "screenrecorder" -> R.string.gallery_album_screen_recording
        else -> null
    }
}
