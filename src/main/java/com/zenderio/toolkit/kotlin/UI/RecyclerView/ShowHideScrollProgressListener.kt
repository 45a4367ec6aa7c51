/*
 * Callbacks to show or hide progress for a given ScrollDirection.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

interface ShowHideScrollProgressListener {

    fun hideProgress(direction: ScrollDirection)
    fun showProgress(direction: ScrollDirection)
}
