/*
 * Callback contract for requesting another page in a direction.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

interface onMoreData {
    fun loadData(direction: ScrollDirection)
}
