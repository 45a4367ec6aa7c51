/*
 * A ConstraintLayout base for list item views: subclasses inflate a layout into it, and
 * onDataReady runs each time mData is set to a non-null value.
 */
package com.zenderio.toolkit.kotlin.UI.simplerv

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A base class for an adapter item
 */
abstract class BaseRvListItem<T> : ConstraintLayout, IRvFactoryItem<T> {
    override var mData: T? = null
            @CallSuper set(value) {
                field = value
                value ?.let { onDataReady(it) }
            }

    protected constructor(context: Context) : super(context)

    protected fun setConstraintView(resId: Int) = with(context) {
        LayoutInflater
                .from(this)
                .inflate(resId, this@BaseRvListItem, true)

        // Gives rootView, the topmost view above this item (the item itself when it has no
        // parent), full-width and content-height list params.
        val layout = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        rootView.layoutParams = layout
    }
}
