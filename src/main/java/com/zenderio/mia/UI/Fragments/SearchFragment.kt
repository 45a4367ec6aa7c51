/*
 * Lets the user type a query and shows matching search results in a vertical list, with a progress
 * holder and an empty state beside it. Each edit of at least MIN_SEARCH_CHARS characters stores
 * the text in searchTerm and re-posts searchRunnable on the inherited handler, so only a pause in
 * typing starts a search. The runnable calls search, which enqueues the request; success and
 * failure both end in displayList. displayList drops results whose term no longer equals the
 * current input. Clicking a row passes its data to the listener set through
 * setSearchItemClickedListener.
 */
package com.zenderio.mia.UI.Fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelSearch
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.UI.Elements.SearchElementHolder
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.Utils.extensions.hideKeyboard
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragment: GlobalFragment() {

    /**
     * Input shorter than this schedules no search, and late responses are ignored while the input
     * is this short; for example "a" hides everything, while "ab" is searched.
     */
    val MIN_SEARCH_CHARS = 2
    lateinit var layoutManager: LinearLayoutManager
    var mSearchItemClickedListener: Listeners.OnSearchItemClickedListener? = null
    /**
     * Latest input of at least MIN_SEARCH_CHARS characters, read only when searchRunnable fires,
     * so it holds the text as it stood when typing paused.
     */
    var searchTerm : String? = null
    /**
     * Most recent request, replaced on every search.
     */
    private var responseCall : Call<BackendResponse<List<ObjectModelSearch>>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.fragment_search, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field so the same vertical manager stays attached to rvSearch for the
        // fragment's lifetime.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvSearch)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvSearch)?.setHasFixedSize(true)

        requireView().findViewById<ProgressBar>(R.id.progressBar)
            ?.indeterminateDrawable?.setColorFilter(GlobalParameters.COLOR_MIA_DEFAULT, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<EditText>(R.id.editText1).requestFocusFromTouch()
        requireView().findViewById<EditText>(R.id.editText1).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

                // Too-short input cancels any pending search and clears the list, empty state and
                // progress, so stale results never remain under a one-character query.
                if (s.length < MIN_SEARCH_CHARS) {
                    this@SearchFragment.view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()
                    this@SearchFragment.view?.findViewById<RecyclerView>(R.id.rvSearch)?.visibility = View.GONE
                    handler.removeCallbacks(searchRunnable)
                    hideProgress()

                } else {
                    searchTerm = s.toString()
                    // Debounce: start the search only after typing pauses
                    handler.removeCallbacks(searchRunnable)
                    // Typing "ab" then "abc" within 500 ms removes the first post, so only one
                    // search, for "abc", runs.
                    handler.postDelayed(searchRunnable, 500)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })


    }


    /**
     * If searchTerm fails the valid() check, no request is made and only the progress holder is
     * hidden.
     */
    val searchRunnable = Runnable {
        if (searchTerm.valid()) {
            search(searchTerm!!)
        } else {
            hideProgress()
        }
    }

    /**
     * Progress is shown before the request, and only displayList hides it, and only when the term
     * still matches the input.
     */
    private fun search(searchTerm: String) {
        showProgress()

        responseCall = Network.API.getSearch(searchTerm)
        responseCall?.enqueue(object : Callback<BackendResponse<List<ObjectModelSearch>>>{
            override fun onResponse(
                call: Call<BackendResponse<List<ObjectModelSearch>>>,
                response: Response<BackendResponse<List<ObjectModelSearch>>>
            ) {
                // Skip results if the input has meanwhile become too short
                if(MIN_SEARCH_CHARS <= view?.findViewById<EditText>(R.id.editText1)?.text?.length?:0) {
                    // Retrofit gives a null body for non-2xx responses, so those show the empty
                    // state rather than a list.
                    displayList(searchTerm, response.body()?.data)
                }
            }

            override fun onFailure(
                call: Call<BackendResponse<List<ObjectModelSearch>>>,
                t: Throwable
            ) {
                // A failed request is treated like an empty result, so the empty state appears if
                // the term still matches the input.
                displayList(searchTerm, null)
            }
        })
    }

    /**
     * The comparison is case-sensitive; if "ab" returns after the input became "abc", nothing
     * changes and the progress holder stays until the "abc" response arrives.
     */
    private fun displayList(searchTerm: String, data: List<ObjectModelSearch>?) {
        // Only show results that still match the current input
        if(searchTerm.equals(view?.findViewById<EditText>(R.id.editText1)?.text?.toString(), false)) {
            hideProgress()

            if (!data.valid()) {
                view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.show()
                view?.findViewById<RecyclerView>(R.id.rvSearch)?.visibility = View.GONE
            } else {
                // Stamps each item with the term it was found for before the items go into the
                // adapter.
                data?.forEach {
                    it.searchTerm = searchTerm
                }
                view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()
                view?.findViewById<RecyclerView>(R.id.rvSearch)?.visibility = View.VISIBLE
                // A new adapter is built for every result set, replacing the previous list
                // entirely rather than updating it.
                val adapter = ToolkitDelegationAdapter(data?.toMutableList())
                    .addDelegate(
                        AbstractAdapterDelegate(
                            { context ->
                                SearchElementHolder(context)
                            },
                            { item ->
                                item is ObjectModelSearch
                            },
                            object : GlobalListItemListener<SearchElementHolder> {
                                override fun onListItemClick(holder: SearchElementHolder?) {
                                    // Forwards the clicked holder's mData; nothing happens if no
                                    // listener was set.
                                    mSearchItemClickedListener?.onSearchItemClick(holder?.mData)
                                }
                            }
                        )
                    )

                view?.findViewById<RecyclerView>(R.id.rvSearch)?.adapter = adapter
            }
        }
    }

    fun showProgress() {
        view?.findViewById<LinearLayout>(R.id.progressHolder)?.visibility = View.VISIBLE
    }
    fun hideProgress() {
        view?.findViewById<LinearLayout>(R.id.progressHolder)?.visibility = View.GONE
    }

    /**
     * Removing the pending runnable stops a search from being started after the fragment is
     * destroyed; errors while clearing focus or hiding the keyboard are only logged so
     * super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            handler.removeCallbacks(searchRunnable)
            view?.findViewById<EditText>(R.id.editText1)?.clearFocus()
            this.hideKeyboard()
        } catch (e: Exception) {
            LogUtil.log("Error", e)
        }
        super.onDestroy()
    }

    fun setSearchItemClickedListener(searchItemClickedListener: Listeners.OnSearchItemClickedListener) {
        mSearchItemClickedListener = searchItemClickedListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
