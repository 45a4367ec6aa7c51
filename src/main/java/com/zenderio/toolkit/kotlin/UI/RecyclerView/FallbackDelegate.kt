/*
 * Defines a shared delegate that accepts any ItemViewType and shows it in a FallbackDelegateItem
 * with no listener.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

val fallbackDelegateAdapter = AbstractAdapterDelegate<ItemViewType, FallbackDelegateItem, GlobalListItemListener<FallbackDelegateItem>>({ FallbackDelegateItem(it) }, {it is ItemViewType})
