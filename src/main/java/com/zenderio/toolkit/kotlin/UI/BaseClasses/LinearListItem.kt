/*
 * LinearLayout row that implements the list item contract. Assigning non-null data triggers
 * onDataReady, assigning a listener makes the whole row clickable, and clicks reach the contract's
 * default handler.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.zenderio.toolkit.kotlin.GlobalListItemListener

abstract class LinearListItem<T : ItemViewType, U : BaseListItemHolder<T, U, V>, V : GlobalListItemListener<U>>(
        context: Context?, attrs: AttributeSet?) : BaseLinearHolder(context, attrs), BaseListItemHolder<T, U, V> {

    override var mData: T? = null
        set(value) {
            field = value
            value?.let {
                onDataReady(it)
            }
        }

    override var mListener: V? = null
        set(value) {
            // The row registers itself as click listener even when null is assigned, and the
            // default handler then ignores clicks.
            field = value
            setOnClickListener(this)
        }

    override var mPosition: Int = 0

    override fun onClick(view: View?) {
        super<BaseListItemHolder>.onClick(view)
    }

    protected fun setLinearView(@LayoutRes layoutRes: Int) {
        // rootView is the topmost view in the hierarchy, which is this row itself while it has no
        // parent. It receives RecyclerView params: full width, height wrapped to content.
        setView(layoutRes)
        val wrapContentParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootView.layoutParams = wrapContentParams
    }

}
