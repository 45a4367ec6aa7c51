/*
 * Binds a mixed list to RecyclerView views by asking factories in list order. getItemViewType
 * returns the index of the first factory that accepts the item, onCreateViewHolder builds a holder
 * from that index, and the bind methods assign the item to the holder's mData. Type indices come
 * from list positions, so the factories order must not change while holders are in use.
 */
package com.zenderio.toolkit.kotlin.UI.simplerv

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class SimpleRvAdapter(
    diffCallback: DiffUtil.ItemCallback<Any> = DefaultDiffItemCallback()
) : ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {

    // Data
    var factories: MutableList<RvItemAbstractFactory<*>> = mutableListOf()
        private set

    /**
     * Items that no factory accepts get this view type; factories has no entry at that index, so
     * onCreateViewHolder uses the fallback factory.
     */
    private val FALLBACK_ITEM_VIEW_TYPE = Integer.MAX_VALUE - 1
    private val fallbackItemFactory = object : RvItemAbstractFactory<Any>(Any::class.java) {
        override fun buildViewHolder(parent: ViewGroup): TypedViewHolder<Any> {
            return object : TypedViewHolder<Any>(View(parent.context)) {
                override fun onDataReady(dataItem: Any) {
                    (itemView as? BaseRvListItem<Any>)?.let {
                        it.mData = dataItem
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = with(factories.getOrNull(viewType)) {
        return@with if (this == null) {
            fallbackItemFactory.buildViewHolder(parent)
        }
        else {
            this.buildViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataItem = currentList[position]
        (holder as? IRvFactoryItem<Any>)?.mData = dataItem ?: Log.w("SimpleRvAdapter", "Error setting item data")
    }

    /**
     * Only the first payload is used, and only if it is a String; otherwise the item is fully
     * rebound through mData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val dataItem = currentList[position]
        payloads.firstOrNull()
            ?.let { it as? String }
            ?.let { payload ->
                (holder as? IRvFactoryItem<Any>)
                    ?.setDataWithPartialUpdate(dataItem, payload)
                    ?: Log.w("SimpleRvAdapter", "Error setting item data")

            } ?: run {
            (holder as? IRvFactoryItem<Any>)?.mData = dataItem ?: Log.w("SimpleRvAdapter", "Error setting item data")
        }
    }

    /**
     * Example: with factories [A, B], an item only B accepts returns 1, and an item both accept
     * returns 0.
     */
    override fun getItemViewType(position: Int): Int = currentList[position].let { data ->
        factories.forEachIndexed { i, factory ->
            if (factory.isForViewType(data)) {
                return@getItemViewType i
            }
        }

        FALLBACK_ITEM_VIEW_TYPE
    }
}

/**
 * The callback gets the holder's mData as it is at click time, and is not called while mData is
 * null.
 */
fun <T : Any, U: TypedViewHolder<T>> U.withClickActionData(fn: ((data: T) -> Unit)?) = this.also {
    itemView.setOnClickListener {
        this.mData?.let { data -> fn?.invoke(data) }
    }
}
