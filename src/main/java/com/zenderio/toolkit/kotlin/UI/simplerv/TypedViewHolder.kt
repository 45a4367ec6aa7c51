package com.zenderio.toolkit.kotlin.UI.simplerv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Can be used to pass the data down within the binding,
 * instead of passing a list or data item and hoping that the items are right in order, or if there's any bogus item,
 */
abstract class TypedViewHolder<T>(itemView: View): RecyclerView.ViewHolder(itemView), IRvFactoryItem<T> {
    private var context: Context = itemView.context
    override var mData: T? = null
        /**
         * Subclasses overriding this setter must call super, otherwise the stored value and the
         * onDataReady call are lost.
         */
        @CallSuper set(value) {
            field = value
            value?.let {
                onDataReady(it)
            }
        }

    /**
     * Inflates without attaching to parent, as RecyclerView adds the item view itself.
     */
    constructor(@LayoutRes res: Int, parent: ViewGroup): this(LayoutInflater.from(parent.context).inflate(res, parent, false)) {
        context = parent.context

    }
}
