/*
 * Wraps a list item holder in a RecyclerView view holder. The holder must itself be a View or the
 * cast throws. The listener is handed to the holder at construction.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zenderio.toolkit.kotlin.GlobalListItemListener

open class BaseItemViewHolder<T : ItemViewType, U : BaseListItemHolder<T, U, V>, V : GlobalListItemListener<U>>(
        private val mItemHolder: U,
        private val mListener: V?) : RecyclerView.ViewHolder(mItemHolder as View) {

    init {
        mItemHolder.mPosition = adapterPosition
        mItemHolder.mListener = mListener
    }
}
