package com.zenderio.toolkit.kotlin.UI.RecyclerView

/**
 * The end of a list where a page is loaded: UP at the top, DOWN at the bottom.
 */
enum class ScrollDirection {
    UP, DOWN;

    /**
     * True only for UP, the top of the list.
     */
    fun isUP() = this == UP
}
