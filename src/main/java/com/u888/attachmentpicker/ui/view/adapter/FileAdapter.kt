/*
 * Backs a file list whose rows come from one of two sources, allItems or downloadItems, with
 * isDefault recording which one is on screen. visibleItems holds the rows actually shown.
 * changeData rebuilds it from a source, filter narrows it, and the other methods edit it row by
 * row, each followed by the matching notify call. A null row stands for the load-more row, which
 * setLoading adds and removes. The names listed in handleSpecialItem switch between the two
 * sources instead of acting as files.
 */
package com.u888.attachmentpicker.ui.view.adapter

import adaptersupport.ItemIconClickListener
import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.ui.extension.removeVietnameseAccents
import com.u888.attachmentpicker.ui.model.ItemFileModel
import com.u888.attachmentpicker.ui.view.adapter.viewholder.FileViewHolder
import java.io.File
import java.util.Locale

class FileAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_LOADING = 1
    }

    /**
     * Rows in display order. It may hold a trailing null for the loading row, so readers must
     * handle null.
     */
    private val visibleItems = ArrayList<ItemFileModel?>()

    /**
     * Holds every item added by addData, addItem or updateItems. removeItem and deleteAll leave it
     * untouched, so a later filter can bring removed rows back.
     */
    private val allItems = ArrayList<ItemFileModel>()
    private val downloadItems = ArrayList<ItemFileModel>()
    /**
     * A row is drawn as selected when its item equals an entry here. This is checked only at bind
     * time.
     */
    var picks: ArrayList<ItemFileModel> = ArrayList()
    /**
     * True while allItems is the source on screen. filter and updateItem read it to choose between
     * allItems and downloadItems.
     */
    var isDefault = true

    var onSelect: ((ItemFileModel) -> Boolean)? = null
    var onSelectDetails: ((ItemFileModel) -> Unit)? = null


    /**
     * The when yields a Boolean or Unit and let discards it, so any of the four listed names
     * returns true and every other item returns false. The result of onSelect is never passed on.
     * "Default Item 1" shows downloadItems, and "ITEM_BACK_DOWNLOAD" shows allItems again.
     */
    fun handleSpecialItem(item: ItemFileModel): Boolean {
        return when (item.name) {
            "Default Item 0" -> onSelect?.invoke(item) ?: Unit
            "Default Item 1" -> {
                isDefault = false
                changeData(downloadItems)
            }

            "Default Item 2" -> {
                Unit
            }

            "ITEM_BACK_DOWNLOAD" -> {
                isDefault = true
                changeData(allItems)
            }

            else -> return false
        }.let { true }
    }

    /**
     * When rows are already shown, data is appended and only the new range is announced. Otherwise
     * the list is refilled from position 0. Both paths add to allItems and mark allItems as the
     * source on screen.
     */
    fun addData(data: List<ItemFileModel>, isNext: Boolean = false) {
        val startPosition = visibleItems.size
        isDefault = true
        allItems.addAll(data)
        if (startPosition > 0) {
            visibleItems.addAll(data)
            Log.d("isNext", isNext.toString())
            notifyItemRangeInserted(startPosition, data.size)
        } else {
            visibleItems.clear()
            visibleItems.addAll(0, data)
            notifyItemRangeInserted(0, data.size)
        }
    }

    /**
     * Each call adds a back entry ahead of data, which handleSpecialItem uses to return to
     * allItems. Nothing is shown until changeData receives downloadItems.
     */
    fun addDataDownload(data: List<ItemFileModel>) {
        downloadItems.add(
            ItemFileModel(0, "ITEM_BACK_DOWNLOAD", "", "", File(""))
        )
        downloadItems.addAll(data)
    }

    fun deleteAll() {
        // The size is read before clear because notifyItemRangeRemoved needs the old count.
        val size = visibleItems.size
        visibleItems.clear()
        notifyItemRangeRemoved(0, size)
    }

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int {
        return if (visibleItems[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_LOADING) {
            LoadingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false)
            )
        } else {
            FileViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FileViewHolder) {
            val item = visibleItems[position] ?: return
            Log.d("onBindViewHolder", "onBindViewHolder: ${item.id}" + "position:" + position)
            holder.bind(item)
            holder.viewBinding.root.isSelected = item in picks
            holder.viewBinding.itemFileBrowserImgIcon.setOnClickListener(
                ItemIconClickListener(
                    this,
                    item, holder, 0
                )
            )
            holder.viewBinding.layoutDetail.setOnClickListener(
                ItemIconClickListener(
                    this,
                    item, holder, 3
                )
            )

        }
    }

    /**
     * Copies entries into visibleItems, so later row edits leave the source list unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun changeData(data: List<ItemFileModel>) {
        visibleItems.clear()
        visibleItems.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces every row (allItems and the rows on screen) with data.
     */
    fun updateItems(data: List<ItemFileModel>) {
        allItems.clear()
        allItems.addAll(data)
        // Also switches back to allItems, so the next filter searches the new data.
        isDefault = true
        changeData(allItems)
    }

    /**
     * Only the first equal row on screen is removed.
     */
    fun removeItem(item: ItemFileModel) {
        val position = visibleItems.indexOf(item)
        if (position != -1) {
            visibleItems.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun addItem(item: ItemFileModel) {
        allItems.add(item)
        visibleItems.add(item)
        notifyItemInserted(visibleItems.size - 1)
    }

    /**
     * Each true call appends another null row. A false call removes a null only when it sits last,
     * so nothing happens if no loading row is shown.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            visibleItems.add(null)
            notifyItemInserted(visibleItems.size - 1)
        } else {
            val lastIndex = visibleItems.size - 1
            if (lastIndex >= 0 && visibleItems[lastIndex] == null) {
                visibleItems.removeAt(lastIndex)
                notifyItemRemoved(lastIndex)
            }
        }
    }

    /**
     * Compares lowercased, accent-stripped name or extension against the query, searching
     * downloadItems when isDefault is false.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filter(query: String) {
        val lowerCaseQuery = query.lowercase(Locale.getDefault()).removeVietnameseAccents()
        val filteredList =
            if (isDefault) {
                allItems.filter { item ->
                    item.name.lowercase(Locale.getDefault()).removeVietnameseAccents()
                        .contains(lowerCaseQuery) ||
                            item.extension.lowercase(Locale.getDefault()).removeVietnameseAccents()
                                .contains(lowerCaseQuery)
                }
            } else {
                downloadItems.filter { item ->
                    item.name.lowercase(Locale.getDefault()).removeVietnameseAccents()
                        .contains(lowerCaseQuery) ||
                            item.extension.lowercase(Locale.getDefault()).removeVietnameseAccents()
                                .contains(lowerCaseQuery)
                }
            }

        // When nothing matches, the current rows stay on screen.
        if (filteredList.isNotEmpty()) {
            visibleItems.clear()
            visibleItems.addAll(filteredList)
            Log.d("selections", "filter: " + visibleItems.size)
            notifyDataSetChanged()
        }

    }

    /**
     * position is a row on screen. The row's entry is replaced in visibleItems and in the list it
     * was shown from (allItems, or downloadItems in the download view), wherever it sits there.
     */
    fun updateItem(position: Int, newItem: ItemFileModel) {
        if (position >= 0 && position < visibleItems.size) {
            val source = if (isDefault) allItems else downloadItems
            // The source index is found before the row is overwritten, since the old entry can no
            // longer be matched afterwards. For example, if position 2 shows allItems index 5,
            // both are set to newItem.
            val index = source.indexOfFirst { it == visibleItems[position] }
            visibleItems[position] = newItem
            if (index != -1) source[index] = newItem
            notifyItemChanged(position)
        }
    }
}
