package com.zenderio.toolkit.kotlin.UI.simplerv

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * Items that are [ListItemType] are matched by identifier and report their change payload; any
 * other item is matched by equality.
 */
class DefaultDiffItemCallback : DiffUtil.ItemCallback<Any>() {

    /**
     * A ListItemType compared with any other item falls back to equality.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        if (oldItem is ListItemType && newItem is ListItemType) {
            oldItem.getIdentifier() == newItem.getIdentifier()
        } else {
            oldItem == newItem
        }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

    /**
     * Null unless the new item is a ListItemType, which works out the payload from the old item.
     */
    override fun getChangePayload(oldItem: Any, newItem: Any): Any? =
        (newItem as? ListItemType)?.getChangePayload(oldItem)
}
