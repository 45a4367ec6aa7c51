/*
 * Item view used by the fallback delegate: a LinearListItem built from a context alone, with attrs
 * defaulting to null, whose onDataReady ignores the data it receives.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.content.Context
import android.util.AttributeSet
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.BaseClasses.LinearListItem

class FallbackDelegateItem(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearListItem<ItemViewType, FallbackDelegateItem, GlobalListItemListener<FallbackDelegateItem>>(context, attrs) {

    override fun onDataReady(data: ItemViewType) {

    }
}
