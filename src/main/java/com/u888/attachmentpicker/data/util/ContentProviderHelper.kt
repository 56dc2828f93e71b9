/*
 * Runs a content-provider query that returns one page of rows sorted by a single column. The
 * platform version decides how the request is sent: on newer versions through the query-argument
 * bundle, on older ones through a raw sort-order clause.
 */
package com.u888.attachmentpicker.data.util

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle

object ContentProviderHelper {

    fun queryPaging(
        contentResolver: ContentResolver,
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        orderByColumn: String,
        page: Int,
        pageSize: Int,
        isOrderDescending: Boolean = true,
        selectionArgs: Array<String>? = null
    ): Cursor? {
        // From API 26, offset, limit, sort column and direction go in bundle keys. The offset is
        // (page - 1) * pageSize, so page 3 with size 20 skips 40 rows and returns at most 20.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            contentResolver.query(
                uri,
                projection,
                Bundle().apply {
                    // Limit & Offset
                    putInt(ContentResolver.QUERY_ARG_OFFSET, (page - 1) * pageSize)
                    putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                    // Sort columns
                    putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(orderByColumn)
                    )
                    // Sorting direction
                    putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        if (isOrderDescending) ContentResolver.QUERY_SORT_DIRECTION_DESCENDING else ContentResolver.QUERY_SORT_DIRECTION_ASCENDING
                    )
                    // Selection and its arguments may be null, in which case these keys hold null.
                    putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        selection
                    )
                    putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        selectionArgs
                    )
                },
                null
            )
        } else {
            // Older versions have no bundle query, so LIMIT and OFFSET are appended to the
            // sort-order string. The arithmetic is the same, so page 1 with size 20 gives "DESC
            // LIMIT 20 OFFSET 0" by default.
            contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                "$orderByColumn ${if (isOrderDescending) "DESC" else "ASC"} LIMIT $pageSize OFFSET ${(page - 1) * pageSize}",
            )
        }
    }

}
