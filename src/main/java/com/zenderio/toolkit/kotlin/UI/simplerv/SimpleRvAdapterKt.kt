package com.zenderio.toolkit.kotlin.UI.simplerv

/**
 * Clicks are ignored until data is bound; a null fn makes the click do nothing.
 */
fun <T : Any, U: TypedViewHolder<T>> U.withClickActionData(fn: ((data: T) -> Unit)?) = this.also {
    itemView.setOnClickListener {
        this.mData?.let { data -> fn?.invoke(data) }
    }
}
