/*
 * Placeholder row for loading: shows the given layout and binds no data. Its empty click listener
 * makes it clickable with no effect.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.content.Context
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem

class ToolkitRvLoadingView(context: Context, layoutId: Int) : RelativeListItem<ItemViewType, ToolkitRvLoadingView, GlobalListItemListener<ToolkitRvLoadingView>>(context, null) {
    init {
        setOnClickListener {  }
        setView(layoutId)
    }
    override fun onDataReady(data: ItemViewType) {

    }
}
