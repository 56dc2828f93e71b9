/*
 * Adapts SuspensionResult values for list and paging use: one reports whether a result holds no
 * items, the other maps it onto a Paging LoadResult.
 */
package com.u888.attachmentpicker.data.extension

import androidx.paging.PagingSource
import com.u888.attachmentpicker.data.response.SuspensionResult

/**
 * A Failure counts as empty, so callers can handle "no data" and "error" with one check.
 */
fun SuspensionResult<out List<*>>.isEmptyDataOrFail(): Boolean {
    return when (this) {
        is SuspensionResult.Failure -> true
        is SuspensionResult.Success -> data.isEmpty()
    }
}

fun <Key : Any, Value : Any> SuspensionResult<out List<Value>>.toPagingSourceLoadResult(
    prevKey: Key?,
    nextKey: Key?,
    itemsBefore: Int = PagingSource.LoadResult.Page.COUNT_UNDEFINED,
    itemsAfter: Int = PagingSource.LoadResult.Page.COUNT_UNDEFINED
): PagingSource.LoadResult<Key, Value> {
    // A Failure becomes LoadResult.Error carrying its exception. A Success becomes a Page with the
    // given keys, and item counts default to COUNT_UNDEFINED.
    return when (this) {
        is SuspensionResult.Failure -> PagingSource.LoadResult.Error(exception)
        is SuspensionResult.Success -> PagingSource.LoadResult.Page(
            data = data,
            prevKey = prevKey,
            nextKey = nextKey,
            itemsBefore = itemsBefore,
            itemsAfter = itemsAfter
        )
    }

}
