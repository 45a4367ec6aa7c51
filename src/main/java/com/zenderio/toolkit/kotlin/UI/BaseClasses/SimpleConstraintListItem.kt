/*
 * Row built on BaseConstraintHolder that implements the simplified list contract. Non-null data
 * triggers onDataReady, a listener assignment makes the row clickable, and clicks reach the
 * contract's default handler.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.zenderio.toolkit.kotlin.GlobalListItemListener

abstract class SimpleConstraintListItem<T : ItemViewType>
constructor(context: Context, attrs: AttributeSet? = null) : BaseConstraintHolder(context, attrs),
        SimpleBaseListItemHolder<T> {

    override var mData: T? = null
        set(value) {
            // Null is stored without calling onDataReady.
            field = value
            value?.let {
                onDataReady(it)
            }
        }

    override var mListener: GlobalListItemListener<SimpleBaseListItemHolder<T>>? = null
        set(value) {
            field = value
            // Registered even when null is assigned; the default handler then ignores clicks.
            setOnClickListener(this)
        }

    override var mPosition: Int = 0

    override fun onClick(view: View?) {
        super<SimpleBaseListItemHolder>.onClick(view)
    }

    protected fun setConstraintView(@LayoutRes layoutRes: Int) {
        // setView runs first. rootView, which is this row while it has no parent, then gets
        // RecyclerView params: full width, height wrapped to content.
        setView(layoutRes)
        val wrapContentParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootView.layoutParams = wrapContentParams
    }
}
