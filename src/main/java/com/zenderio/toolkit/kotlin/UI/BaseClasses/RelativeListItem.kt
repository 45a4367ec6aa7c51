/*
 * RelativeLayout row that implements the list item contract. Non-null data triggers onDataReady,
 * and any listener assignment registers the row as its own click listener so clicks reach the
 * default handler.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.zenderio.toolkit.kotlin.GlobalListItemListener

abstract class RelativeListItem<T : ItemViewType, U : BaseListItemHolder<T, U, V>, V : GlobalListItemListener<U>>
constructor(context: Context?, attrs: AttributeSet? = null) : BaseRelativeHolder(context, attrs),
        BaseListItemHolder<T, U, V> {

    override var mData: T? = null
        set(value) {
            // Null is stored without calling onDataReady.
            field = value
            value?.let {
                onDataReady(it)
            }
        }

    override var mListener: V? = null
        set(value) {
            field = value
            setOnClickListener(this)
        }

    override var mPosition: Int = 0

    override fun onClick(view: View?) {
        super<BaseListItemHolder>.onClick(view)
    }
}
