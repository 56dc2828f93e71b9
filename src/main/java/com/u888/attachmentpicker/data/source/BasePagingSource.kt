package com.u888.attachmentpicker.data.source

import androidx.paging.PagingSource
import androidx.paging.PagingState

abstract class BasePagingSource<Key : Any, Value : Any> : PagingSource<Key, Value>() {

    /**
     * A refresh restarts from the page nearest the last position read, or from the first page.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getRefreshKey(state: PagingState<Key, Value>): Key? {
        val page = state.anchorPosition?.let { state.closestPageToPosition(it) } ?: return null
        return (page.prevKey as? Int)?.plus(1) as Key? ?: (page.nextKey as? Int)?.minus(1) as Key?
    }
}
