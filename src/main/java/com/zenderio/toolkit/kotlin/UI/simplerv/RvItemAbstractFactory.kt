/*
 * Builds view holders for one item class; isForViewType accepts items of klass or a subclass, and
 * never null.
 */
package com.zenderio.toolkit.kotlin.UI.simplerv

import android.view.ViewGroup

abstract class RvItemAbstractFactory<T>(private val klass: Class<T>) {
    abstract fun buildViewHolder(parent: ViewGroup): TypedViewHolder<T>

    open fun isForViewType(item: Any?): Boolean {
        return item?.javaClass?.let { klass.isAssignableFrom(it) } ?: false
    }
}
