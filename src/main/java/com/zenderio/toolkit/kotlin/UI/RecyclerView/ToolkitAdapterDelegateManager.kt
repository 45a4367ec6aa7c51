/*
 * Sends each RecyclerView adapter call to one delegate, chosen by view type. getItemViewType gives
 * a row the index of the first delegate whose isForViewType accepts its item. Each later call for
 * that row (create, bind, recycle, attach, detach) maps the holder's view type back to the
 * delegate at that index, or to the fallback. The list is only appended to, so an index once
 * handed out keeps naming the same delegate. Delegates must be added before the first rows are
 * typed.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * Picks the delegate of each row: the view type is the index of the first added delegate that
 * accepts the item; rows no delegate accepts go to the fallback delegate.
 */
@Suppress("UNCHECKED_CAST")
class ToolkitAdapterDelegateManager<T : ItemViewType> {

    private val delegates = mutableListOf<AbstractAdapterDelegate<out T, *, *>>()
    private var fallbackDelegate: AbstractAdapterDelegate<out T, *, *>? = null

    fun addDelegate(delegate: AbstractAdapterDelegate<out T, *, *>) = apply { delegates.add(delegate) }

    fun setFallbackDelegate(delegate: AbstractAdapterDelegate<out T, *, *>?) {
        fallbackDelegate = delegate
    }

    /**
     * A null list or an out-of-range position gives a null item, which each delegate's
     * isForViewType then judges. For example, with delegates [A, B] where only B accepts the item,
     * the type is 1.
     */
    fun getItemViewType(items: List<*>?, position: Int): Int {
        val item = items?.getOrNull(position)
        val index = delegates.indexOfFirst { it.isForViewType(item) }
        return if (index >= 0) index else FALLBACK_VIEW_TYPE
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegateFor(viewType).onCreateViewHolder(parent)

    fun onBindViewHolder(items: List<*>?, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any?>?) =
        (delegateFor(holder.itemViewType) as AbstractAdapterDelegate<T, *, *>)
            .onBindViewHolder(items as List<T?>?, position, holder, payloads)

    fun onViewRecycled(holder: RecyclerView.ViewHolder) = delegateFor(holder.itemViewType).onViewRecycled(holder)

    fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean =
        delegateFor(holder.itemViewType).onFailedToRecycleView(holder)

    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) =
        delegateFor(holder.itemViewType).onViewAttachedToWindow(holder)

    fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) =
        delegateFor(holder.itemViewType).onViewDetachedFromWindow(holder)

    /**
     * FALLBACK_VIEW_TYPE and any other index past the list fall through getOrNull to the fallback
     * delegate. When no fallback is set, this throws.
     */
    private fun delegateFor(viewType: Int) = delegates.getOrNull(viewType)
        ?: fallbackDelegate
        ?: throw IllegalStateException("No delegate for view type $viewType")

    companion object {
        /**
         * Far from any delegate index, as in SimpleRvAdapter.
         */
        const val FALLBACK_VIEW_TYPE = Integer.MAX_VALUE - 1
    }
}
