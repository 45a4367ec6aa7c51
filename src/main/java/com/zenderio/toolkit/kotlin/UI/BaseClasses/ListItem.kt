/*
 * Contract for a view that holds typed data and is told through onDataReady when data arrives.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

interface ListItem<T : ItemViewType> {

    fun onDataReady(data: T)

    var mData: T?
}
