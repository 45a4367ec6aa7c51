/*
 * List-row contract whose default click handler passes the holder itself, cast to U, to the
 * listener. With no listener, a click does nothing.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.view.View

import com.zenderio.toolkit.kotlin.GlobalListItemListener

interface BaseListItemHolder<T : ItemViewType, U : BaseListItemHolder<T, U, V>, V : GlobalListItemListener<U>> :
        ListItem<T>, View.OnClickListener {

    var mListener: V?

    var mPosition: Int

    override fun onClick(view: View?) {
        mListener?.let { it.onListItemClick(this as U) }
    }
}
