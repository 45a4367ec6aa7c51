/*
 * Loads data through Retrofit calls that subclasses supply, then shows it in a ViewPager with a
 * dot indicator. onCreate starts the request before any view exists, and retainInstance keeps the
 * fragment and its items when the activity is recreated. onViewCreated picks up from the shared
 * isLoading flag. Both loaders store items and pass control to dataLoaded, which chooses between
 * the empty state and displayList. Failures go to loadFailed, whose retry restarts loading with
 * the progress indicator shown.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.DotNavigationController
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.UI.Fragments.GlobalFragment
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
    CardPagerFragment : Base fragment for card pager screens; loads a single item or a list and shows it in a pager with dot navigation
 */
abstract class CardPagerFragment<T> : GlobalFragment() {

    /**
     * When this passes valid(), loadData fetches just this one item instead of the list.
     */
    protected var mItemID: String? = null
    /**
     * Filled by either loader and always a list; single-item mode wraps its result in one.
     */
    protected var items: List<T>? = null

    protected var mWebViewOpenListener: Listeners.OnWebViewOpenListener? = null

    abstract fun getListCall(): Call<BackendResponse<List<T>>>
    abstract fun getItemCall(itemId: String): retrofit2.Call<BackendResponse<T>>
    abstract fun getAdapter(): androidx.fragment.app.FragmentPagerAdapter

    abstract fun trackString(): String //for Analytics tracking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With the instance retained, onCreate is not called again on recreation, so this load
        // runs once and later views rebind from items.
        retainInstance = true
        loadData(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.activity_no_toolbar, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<DotNavigationController>(R.id.dotNavigationHolder)?.setOfferPadding()

        // A response that arrived before the view was ready left displayList unbound, so
        // dataLoaded runs here to render it.
        if (isLoading) showProgress() else dataLoaded()
    }

    /**
     * Binds only after the request has finished and while an activity and a ready view exist, so
     * early responses fall through to the call from onViewCreated.
     */
    private fun displayList() {
        if (activity != null && !isLoading && isViewReady) {
            hideProgress()

            val mAdapter = getAdapter()

            view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)?.adapter = mAdapter

            view?.findViewById<DotNavigationController>(R.id.dotNavigationHolder)?.visibility = View.VISIBLE

            view?.findViewById<DotNavigationController>(R.id.dotNavigationHolder)?.setDotsCount(mAdapter.count)

            // Marks the pager's current page, or dot 0 when the pager is missing.
            view?.findViewById<DotNavigationController>(R.id.dotNavigationHolder)?.setSelectedDot(view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)?.currentItem
                    ?: 0)

            // Each bind registers another listener that moves the selected dot with the page.
            view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)?.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    view?.findViewById<DotNavigationController>(R.id.dotNavigationHolder)?.setSelectedDot(position)
                }
            })

            // The screen is tracked after each bind, not on every load attempt.
            Analytics.trackScreen(trackString())
        }
    }


    /**
     * fully decides whether the progress indicator is shown. The empty-state refresh passes false,
     * and the error retry passes true.
     */
    private fun loadData(fully: Boolean) {
        if (fully) showProgress()

        if (mItemID.valid()) loadItem(fully, mItemID!!)
        else loadList(fully)
    }

    private fun loadItem(fully: Boolean, itemId: String) {
        isLoading = true

        getItemCall(itemId).enqueue(object : Callback<BackendResponse<T>> {
            override fun onResponse(call: Call<BackendResponse<T>>, response: Response<BackendResponse<T>>) {
                isLoading = false

                val data = response.body()?.data

                if (data != null) {
                    // A single item becomes a one-element list, so the adapter path stays the same
                    // for both modes.
                    items = mutableListOf(data)
                    dataLoaded()
                } else
                    loadFailed(fully)
            }

            override fun onFailure(call: Call<BackendResponse<T>>, t: Throwable) {
                loadFailed(fully)
            }
        })
    }

    private fun loadList(fully: Boolean) {
        isLoading = true

        getListCall().enqueue(object : Callback<BackendResponse<List<T>>> {
            override fun onResponse(
                    call: Call<BackendResponse<List<T>>>,
                    response: Response<BackendResponse<List<T>>>
            ) {
                isLoading = false

                // A null body or null data counts as a failure. A non-null list that valid()
                // rejects still goes to dataLoaded, whose else branch shows the empty state.
                items = response.body()?.data

                if (items != null)
                    dataLoaded()
                else
                    loadFailed(fully)
            }

            override fun onFailure(call: Call<BackendResponse<List<T>>>, t: Throwable) {
                loadFailed(fully)
            }
        })
    }

    fun dataLoaded() {
        if (items.valid()) {
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()
            displayList()
        } else {
            hideProgress()

            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.show {
                //refresh
                loadData(false)
            }
        }
    }

    fun loadFailed(fully: Boolean) {
        // Clears the flag so that a view created later does not stay stuck on the progress
        // indicator.
        isLoading = false

        //show error, try again
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.showTryAgain {
            loadData(true)
        }
    }

    /**
     * Open so subclasses can replace the progress handling.
     */
    open fun showProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
    }

    open fun hideProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.hide()
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
