/*
 * Watches RecyclerView scrolling and asks for another page when the visible rows come within five
 * positions of an edge. onScrolled feeds manageScrollUp and manageScrollDown. These start a load
 * by setting loading and locked, posting showProgress and calling the abstract loadData. The
 * caller reports back through addNewData or loadFail. Both clear loading, post hideProgress and
 * call unlock, which releases locked after a delay.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.annotation.SuppressLint
import android.os.AsyncTask
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Logger.Logger

abstract class ToolkitRvEndlessScrollListener(
        mRecyclerView: RecyclerView?,
        progressListener: ShowHideScrollProgressListener
) : RecyclerView.OnScrollListener(), onMoreData, ShowHideScrollProgressListener {
    fun canScrollUP() = scrollArray.contains(ScrollDirection.UP)
    fun canScrollDOWN() = scrollArray.contains(ScrollDirection.DOWN)

    /**
     * Starts true, so nothing loads until manageScrollDown first sees the item count rise above
     * previousTotal.
     */
    private var loading = true
    private val visibleThreshold = 5

    private var pageUP = 0
    var pageDOWN = 0
    private var previousTotal = 0

    /**
     * Only ever set to true, so once a direction is exhausted, or loadFail runs, it stops loading
     * for good.
     */
    private var noMoreUP = false
    private var noMoreDOWN = false

    private var mRecyclerView: RecyclerView? = mRecyclerView
    /**
     * Captured once, so the RecyclerView needs its layout manager and adapter before this listener
     * is built; later replacements are not seen.
     */
    private val mLayoutManager: RecyclerView.LayoutManager? = mRecyclerView?.layoutManager
    private val mAdapter: RecyclerView.Adapter<*>? = mRecyclerView?.adapter

    private var mProgressListener = progressListener

    private val scrollArray = arrayListOf(ScrollDirection.DOWN)

    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        mLayoutManager?.let {
            // RecyclerView also reports zero-distance scrolls after layout changes; these are
            // skipped.
            if (dx == 0 && dy == 0) return
            if (canScrollUP() && !noMoreUP) manageScrollUp()
            if (canScrollDOWN() && !noMoreDOWN) manageScrollDown()
        }
    }

    private fun manageScrollUp() {
        val firstVisibleItem: Int
        val mLayoutManager = mLayoutManager
        if (mLayoutManager is StaggeredGridLayoutManager) {
            val firstVisibleItemPositions = mLayoutManager.findFirstVisibleItemPositions(null)
            firstVisibleItem = getFirstVisibleItem(firstVisibleItemPositions)
        } else if (mLayoutManager is GridLayoutManager) {
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
        } else if (mLayoutManager is LinearLayoutManager) {
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
        } else {
            firstVisibleItem = 0
        }

        // Example: first visible row 3 gives 3 - 5 < 0, so a page UP starts. Nothing here clears
        // loading; that waits for addNewData, loadFail or the count check in manageScrollDown.
        if (!loading && //Prevents loading if currently is loading
                firstVisibleItem - visibleThreshold < 0 && !locked) {

            locked = true
            loading = true
            pageUP++
            showProgress(ScrollDirection.UP)
            loadData(ScrollDirection.UP)
        }
    }

    fun manageScrollDown() {
        var lastVisibleItem = 0
        val totalItemCount = mLayoutManager?.itemCount ?: 0
        val mLayoutManager = mLayoutManager

        if (mLayoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPositions = mLayoutManager.findLastVisibleItemPositions(null)
            // get maximum element within the list
            lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
        } else if (mLayoutManager is GridLayoutManager) {
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
        } else if (mLayoutManager is LinearLayoutManager) {
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
        }

        // A shrinking list resets the page counters and the baseline. An empty list sets loading
        // again, so nothing is requested until rows arrive.
        if (totalItemCount < previousTotal) {
            pageUP = 0
            pageDOWN = 0
            previousTotal = totalItemCount
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // Any growth clears loading and moves the baseline: previousTotal 20 and count 25 give
        // loading false and previousTotal 25. With the adapter as progress listener, its loading
        // row counts as growth, so during a load only locked holds off a second request.
        if (loading && totalItemCount > previousTotal) {

            loading = false
            previousTotal = totalItemCount
        }

        // Example: with count 25 and last visible row 21, 21 + 5 = 26 > 25, so a page DOWN starts.
        if (!loading && lastVisibleItem + visibleThreshold > totalItemCount && !locked) {

            locked = true
            loading = true
            pageDOWN++
            showProgress(ScrollDirection.DOWN)
            loadData(ScrollDirection.DOWN)
        }
    }

    /**
     * Largest of the per-span last positions: [7, 9, 8] gives 9, and an empty array gives 0.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxPosition = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i]
            }
        }

        return maxPosition
    }

    /**
     * Smallest of the per-span first positions: [4, 2, 3] gives 2, and an empty array gives 0.
     */
    fun getFirstVisibleItem(firstVisibleItemPositions: IntArray): Int {
        var minPosition = 0
        for (i in firstVisibleItemPositions.indices) {
            if (i == 0) {
                minPosition = firstVisibleItemPositions[i]
            } else if (firstVisibleItemPositions[i] < minPosition) {
                minPosition = firstVisibleItemPositions[i]
            }
        }

        return minPosition
    }

    fun <T : ItemViewType> addNewData(
            data: List<T>?,
            fullList: MutableList<T>?,
            adapterData: MutableList<in ItemViewType>? = null,
            scrollDirection: ScrollDirection = ScrollDirection.DOWN,
            notifyAdapter: Boolean = true,
            notificationPositionRangeStart: Int = 0
    ): MutableList<T>? {
        // A batch that fails valid() marks that direction exhausted but still runs the cleanup
        // below.
        if (!data.valid()) {
            if (scrollDirection.isUP()) noMoreUP = true else noMoreDOWN = true
        } else {

            if (scrollDirection.isUP()) {
                fullList?.addAll(0, data ?: listOf())
                adapterData?.addAll(0, data ?: listOf())
                if (notifyAdapter) mAdapter?.notifyItemRangeInserted(notificationPositionRangeStart, data?.size
                        ?: 0)
            } else {
                // Size is read before appending, so the range starts at the old end: 20 rows plus
                // 10 new notifies positions 20 to 29 when notificationPositionRangeStart is 0.
                val previousScrollPosition = (adapterData ?: fullList)?.size ?: 0
                fullList?.addAll(data ?: listOf())
                adapterData?.addAll(data ?: listOf())
                if (notifyAdapter) mAdapter?.notifyItemRangeInserted(
                        notificationPositionRangeStart + previousScrollPosition, data?.size ?: 0)
            }


        }

        // Runs for both filled and empty batches. hideProgress is posted, so the loading row goes
        // away after the insert notification.
        loading = false
        hideProgress(scrollDirection)
        unlock()
        Logger.v("ENDLESS LOAD", "NEW items added")
        return fullList
    }

    /**
     * Keeps locked true for about 600 ms. The background step only sleeps, and onPostExecute
     * clears the flag on the main thread; an interrupted sleep still unlocks.
     */
    @SuppressLint("StaticFieldLeak")
    fun unlock() {
        object : AsyncTask<Void, Void, Void>() {
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                this@ToolkitRvEndlessScrollListener.locked = false
            }

            override fun doInBackground(vararg voids: Void): Void? {
                try {
                    Thread.sleep(600)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return null
            }
        }.execute()
    }

    fun loadFail() {
        noMoreUP = true
        noMoreDOWN = true
        loading = false
        hideProgress(ScrollDirection.UP)
        hideProgress(ScrollDirection.DOWN)
        unlock()
    }

    override fun showProgress(direction: ScrollDirection) {
        // Posting moves the adapter change out of the scroll callback; with no RecyclerView
        // nothing happens.
        mRecyclerView?.post { mProgressListener.showProgress(direction) }
    }

    override fun hideProgress(direction: ScrollDirection) {
        mRecyclerView?.post { mProgressListener.hideProgress(direction) }
    }

}
