/*
 * Supplies per-type RecyclerView behaviour: the itemType predicate picks which items this delegate
 * handles, the view factory builds each item view inside a BaseItemViewHolder with the optional
 * listener, and binding copies the list element into ListItem views. Binding can first play an
 * entry animation, tracked by the highest position animated so far.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseItemViewHolder
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseListItemHolder
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ListItem
import com.zenderio.toolkit.kotlin.Utils.extensions.loadAnimation
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

open class AbstractAdapterDelegate<T : ItemViewType, U: BaseListItemHolder<T, U, V>, V : GlobalListItemListener<U>>(
    private val view: (Context?) -> U,
    private val itemType: (Any?) -> Boolean,
    private val mListener: V? = null
) {

    /**
     * When false, onBindViewHolder never calls setAnimation, whatever animationResourceId holds.
     */
    var hasAnimation: Boolean = false

    /**
     * Highest position animated so far; it starts at 0, and after position 5 animates, positions 0
     * to 5 bind without animation.
     */
    private var previousPositionToAnimate = 0
    /**
     * -1 means no resource, so setAnimation does nothing until a real id is set.
     */
    var animationResourceId: Int = -1

    open fun isForViewType(item: Any?): Boolean = itemType(item)

    open fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder =
        BaseItemViewHolder(view(group?.context), mListener)

    open fun onBindViewHolder(
        list: List<T?>?,
        index: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any?>?
    ) {
        if(hasAnimation)
            setAnimation(holder.itemView, index)

        if(list.valid()) {
            val item = list?.get(index)
            val itemView = holder.itemView
            // Only views that are ListItem get the element assigned; other views are left unbound
            // here.
            if(itemView is ListItem<*>)
                (itemView as ListItem<T>).mData = item as T
        }
    }

    // Animates only items at positions past the last animated one
    protected open fun setAnimation(viewToAnimate: View, position: Int) {
        if(position > this.previousPositionToAnimate
                && this.animationResourceId != -1){

            val animation = viewToAnimate.context.loadAnimation(this.animationResourceId)
            viewToAnimate.startAnimation(animation)
            this.previousPositionToAnimate = position
        }
    }

    /**
     * Stops any running entry animation once the view leaves the window.
     */
    open fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) =
        holder.itemView.clearAnimation()

    open fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean = false

    open fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {}

    fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {}
}
