/*
 * Adds a long-click callback to the list item click listener.
 */
package com.zenderio.toolkit.kotlin

interface onArticleListClickListener<T> : GlobalListItemListener<T> {

    fun onListItemLongClick(item: T?)
}
