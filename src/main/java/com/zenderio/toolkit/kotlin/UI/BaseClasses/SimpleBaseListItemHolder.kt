/*
 * Fixes U to this holder type and V to a listener over it, so rows need only their data type.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import com.zenderio.toolkit.kotlin.GlobalListItemListener

interface SimpleBaseListItemHolder<T : ItemViewType> : BaseListItemHolder<T, SimpleBaseListItemHolder<T>,
        GlobalListItemListener<SimpleBaseListItemHolder<T>>>
