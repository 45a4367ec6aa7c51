package com.zenderio.toolkit.kotlin.UI.BaseClasses

/**
 * Marks a model that can be shown as a row of a toolkit list (ListItem, AbstractAdapterDelegate).
 */
interface ItemViewType
