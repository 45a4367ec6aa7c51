/*
 * Callback for a tapped list item, which may arrive as null.
 */
package com.zenderio.toolkit.kotlin

interface GlobalListItemListener<V> {

    fun onListItemClick(item: V?)

}
