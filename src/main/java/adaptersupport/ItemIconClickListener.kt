/*
 * One listener per file row and click target. The adapter first gets the chance to consume
 * placeholder and back rows. Otherwise kind 3 opens details, and any other kind toggles the pick:
 * onSelect returning true adds the item to picks, while false or a missing callback removes it.
 */
package adaptersupport

import android.view.View
import com.u888.attachmentpicker.ui.model.ItemFileModel
import com.u888.attachmentpicker.ui.view.adapter.FileAdapter
import com.u888.attachmentpicker.ui.view.adapter.viewholder.FileViewHolder

/**
 * Clicks on a file row. The placeholder and back rows are handled by the adapter; otherwise kind 0
 * (the icon) toggles the pick, kept in adapter.picks for the row's selected look, and kind 3 (the
 * details) opens the file's review.
 */
class ItemIconClickListener(
    private val adapter: FileAdapter,
    private val item: ItemFileModel,
    holder: FileViewHolder,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.handleSpecialItem(item)) return
        when (kind) {
            3 -> adapter.onSelectDetails?.invoke(item)
            else -> if (adapter.onSelect?.invoke(item) == true) adapter.picks.add(item) else adapter.picks.remove(item)
        }
    }
}
