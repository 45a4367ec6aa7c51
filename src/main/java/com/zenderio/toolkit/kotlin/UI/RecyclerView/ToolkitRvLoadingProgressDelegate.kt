/*
 * Adapter delegate that matches ToolkitLoadingModel items and shows each with a
 * ToolkitRvLoadingView built from layoutID.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseItemViewHolder
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * The first lambda needs a non-null context; the second decides which items this delegate takes.
 */
class ToolkitRvLoadingProgressDelegate(layoutID: Int) : AbstractAdapterDelegate<ItemViewType, ToolkitRvLoadingView, GlobalListItemListener<ToolkitRvLoadingView>>({
    ToolkitRvLoadingView(it!!, layoutID)
}, { it is ToolkitLoadingModel }) {
    // Mutable, so setLayoutID changes the layout for later view holders.
    private var layoutID = layoutID

    fun setLayoutID(layoutID: Int) {
        this.layoutID = layoutID
    }

    /**
     * Builds the loading view with the current layout, so one set after construction is used.
     */
    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder =
        BaseItemViewHolder(ToolkitRvLoadingView(group!!.context, layoutID), null)
}
