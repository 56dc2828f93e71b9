/*
 * Builds thumbnail bitmaps for media content URIs. From API 29 it uses
 * ContentResolver.loadThumbnail at the requested size, and before that the deprecated MediaStore
 * thumbnail lookups.
 */
package com.u888.attachmentpicker.data.util

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Size

import androidx.annotation.RequiresApi

import java.io.IOException

object ThumbnailHelper {

    @Throws(IOException::class)
    fun createVideoThumbnail(context: Context, uri: Uri, size: Size): Bitmap {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createThumbnail(context, uri, size)
        } else {
            // The legacy path takes the row id from the URI's last segment and returns the
            // MINI_KIND thumbnail whatever size was asked for. A null result throws a
            // NullPointerException through the !! operator.
            @Suppress("DEPRECATION")
            MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                ContentUris.parseId(uri),
                MediaStore.Video.Thumbnails.MINI_KIND,
                null
            )!!
        }
    }


    @Throws(IOException::class)
    fun createImageThumbnail(context: Context, uri: Uri, size: Size): Bitmap {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createThumbnail(context, uri, size)
        } else {
            @Suppress("DEPRECATION")
            MediaStore.Images.Thumbnails.getThumbnail(
                context.contentResolver,
                ContentUris.parseId(uri),
                MediaStore.Images.Thumbnails.MINI_KIND,
                null
            )!!
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @Throws(IOException::class)
    fun createThumbnail(context: Context, uri: Uri, size: Size): Bitmap {
        // The CancellationSignal is created here and not kept, so nothing outside can cancel the
        // load. Failures surface as IOException.
        return context.contentResolver.loadThumbnail(uri, size, CancellationSignal())
    }
}
