package com.zenderio.toolkit.kotlin.UI.simplerv

interface IRvFactoryItem<T> {
    var mData: T?

    /**
     * Used to set the data for this item in a binding.
     * This represents a full update of the item with its data.
     */
    fun onDataReady(data: T)
    /**
     * Partial-update hook; does nothing unless overridden.
     */
    fun onDataReady(data: T, payload: String) {}

    /**
     * Routes a partial update to the payload overload, never to the full onDataReady.
     */
    fun setDataWithPartialUpdate(data: T, payload: String) = onDataReady(data, payload)
}
