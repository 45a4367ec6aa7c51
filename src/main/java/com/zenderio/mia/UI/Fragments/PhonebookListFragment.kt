/*
 * Shows a searchable phonebook list. On creation it asks the backend for a phonebook timestamp,
 * then either reuses the phonebook cached in config or downloads a fresh one. When data arrives,
 * displayData clears the search field, and the field's TextWatcher calls search, which filters
 * contacts and hands them to setListAdapter. setListAdapter merges contacts with one header per
 * distinct first letter, sorts them together and installs a delegation adapter. The loading flag
 * set by setLoading decides what displayData shows, and pull-to-refresh, retry buttons and the
 * empty state all lead back into loadData or fetchPhonebook.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.l4digital.fastscroll.FastScrollRecyclerView
import com.l4digital.fastscroll.FastScrollStateChangeListener
import com.l4digital.fastscroll.FastScroller
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelContact
import com.zenderio.mia.Models.ObjectModelContactHeader
import com.zenderio.mia.Models.ObjectModelPhonebook
import com.zenderio.mia.Models.ObjectModelPhonebookTimestamp
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.UI.Elements.PhonebookListHeader
import com.zenderio.mia.UI.Elements.PhonebookListItem
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.Utils.extensions.parseInt
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import retrofit2.Call
import retrofit2.Response

class PhonebookListFragment : GlobalFragment() {

    internal lateinit var adapter: ToolkitDelegationAdapter

    var phonebook: ObjectModelPhonebook? = null

    internal lateinit var layoutManager: LinearLayoutManager

    /**
     * Receives clicks on contact rows, forwarded by the adapter's item listener; while it is null,
     * clicks do nothing.
     */
    var clickListener: GlobalListItemListener<PhonebookListItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts before any view exists, so the callbacks look views up with view?.
        // and search and setListAdapter check isViewReady.
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.layout_phonebook_list, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field so rvPhonebook can be given it through this@PhonebookListFragment;
        // inside apply, the bare name layoutManager would mean the RecyclerView's own property.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        view.findViewById<FastScrollRecyclerView>(R.id.rvPhonebook)?.apply {
            layoutManager = this@PhonebookListFragment.layoutManager
            setHasFixedSize(true)
        }
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.apply {
            setOnRefreshListener {
                // fully = true skips the timestamp check and always downloads the phonebook again.
                loadData(fully = true)
            }
        }

        view.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including the programmatic setText("") in displayData, and
                // always filters on the field's whole text.
                search(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        view.findViewById<FastScrollRecyclerView>(R.id.rvPhonebook)?.apply {
            setHandleColor(GlobalParameters.COLOR_MIA_DEFAULT)
            setBubbleColor(GlobalParameters.COLOR_MIA_DEFAULT)
        }

        // A request started in onCreate may still be running when the view is created, so the
        // loading flag decides whether the indicator is shown.
        if (isLoading()) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    /**
     * Downloads the whole phonebook, keeps it in the field and in config.phonebookList, then
     * renders it. If the body is null, phonebook becomes null and setListAdapter shows the empty
     * state.
     */
    private fun fetchPhonebook() {
        setLoading(true)
        Network.API.getPhonebook().enqueue(object :
            retrofit2.Callback<BackendResponse<ObjectModelPhonebook>> {

            override fun onResponse(
                call: Call<BackendResponse<ObjectModelPhonebook>>,
                response: Response<BackendResponse<ObjectModelPhonebook>>
            ) {
                hideProgress()
                // The loading flag must be cleared before displayData runs; otherwise displayData
                // takes its loading branch and shows progress instead of the list.
                setLoading(false)
                phonebook = response.body()?.data

                config.phonebookList = phonebook
                displayData()
            }

            override fun onFailure(
                call: Call<BackendResponse<ObjectModelPhonebook>>,
                t: Throwable
            ) {
                view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.apply {
                    showTryAgain {
                        showProgress()
                        // This retry goes through loadData(true), so it repeats the timestamp
                        // request and then forces a download.
                        loadData(true)
                    }
                }
            }
        })
    }

    /**
     * Fetches the backend timestamp first and lets config.shouldLoadPhonebook decide whether the
     * cached phonebook can be reused. A missing or unparsable timestamp becomes 0 through
     * parseInt(0).
     */
    private fun loadData(fully: Boolean = false) {
        setLoading(true)
        Network.API.getPhonebookTimestamp().enqueue(object : retrofit2.Callback<BackendResponse<ObjectModelPhonebookTimestamp>> {

            override fun onResponse(call: Call<BackendResponse<ObjectModelPhonebookTimestamp>>?, response: Response<BackendResponse<ObjectModelPhonebookTimestamp>>?) {
                // Use the cached phonebook unless a full reload is forced or the timestamp requires a new fetch
                if(!fully) {
                    if (!config.shouldLoadPhonebook(response?.body()?.data?.timestamp.parseInt(0))) {
                        hideProgress()
                        setLoading(false)
                        phonebook = config.phonebookList
                        displayData()
                    }
                    else fetchPhonebook()
                }
                else fetchPhonebook()

                // The timestamp is stored only after shouldLoadPhonebook has already been called
                // with it above, whichever branch was taken.
                config.phonebookTimestamp = response?.body()?.data?.timestamp.parseInt(0)
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelPhonebookTimestamp>>?, t: Throwable?) {
                view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.apply {
                    showTryAgain {
                        showProgress()
                        // Unlike the retry in fetchPhonebook, this one skips the timestamp and
                        // downloads directly.
                        fetchPhonebook()
                    }
                }
            }

        })
    }

    private fun displayData() {
        // Without an activity the fragment is detached and there is nothing to render.
        if (activity == null) return
        if (!isLoading()) {
            // Clearing the search field triggers search(""), which shows the whole list
            view?.findViewById<EditText>(R.id.etSearch)?.setText("")
            trackScreen()
        } else {
            // Hides the empty state while loading so it does not cover the progress indicator.
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()
            showProgress()
        }
    }

    /**
     * A contact matches if "firstName lastName" contains the filter, ignoring case. Failing that,
     * it matches if department, location, room or email contains it. Failing that, it matches if
     * any phone number contains it once whitespace is removed from both. Matches get searchTerm
     * set to the filter. If the filter or the contacts are not valid(), all searchTerms are
     * cleared and the whole phonebook is shown.
     */
    private fun search(filter: String) {
        if (!isViewReady) return
        if(filter.valid() && phonebook?.contacts.valid()) {
            val filtered = phonebook?.contacts?.mapNotNull {
                val contact = it
                val name = "${contact.firstName} ${contact.lastName}"
                if(name.contains(filter, true)) contact
                else null?: if(listOf(
                    contact.department,
                    contact.location,
                    contact.room,
                    contact.email
                ).any {
                    it != null && it.contains(filter, true)
                }) contact
                else null?: if(contact.phoneNumbers?.any {
                    // Whitespace is stripped from both sides, so the filter "12 34" matches the
                    // phone "+49 1234".
                    it.phone?.replace("\\s+".toRegex(),"")?.contains(
                        filter.replace("\\s+".toRegex(),""),
                        true
                    ) == true
                } == true) contact
                else null
            }?.onEach { it.searchTerm = filter }?.toMutableList()

            // Wrapping the matches in a new ObjectModelPhonebook means headers are built only for
            // letters that still have contacts.
            setListAdapter(
                ObjectModelPhonebook(filtered)
            )
            return
        }

        // The contact objects are the same ones held in the cached phonebook, so a previous
        // filter's searchTerm would otherwise stay on them.
        phonebook?.contacts?.onEach {
            it?.searchTerm = null
        }
        setListAdapter(phonebook)
    }

    /**
     * Builds the list if contacts is valid(); otherwise it shows the empty state.
     */
    private fun setListAdapter(phonebook: ObjectModelPhonebook?) {
        if (!isViewReady) return

        if (phonebook != null && phonebook.contacts.valid()) {
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()

            // Each contact with a valid first letter yields one header; distinct() then removes
            // duplicates by ObjectModelContactHeader equality.
            val headers = phonebook.contacts?.mapNotNull {
                val letter = it.firstName?.firstOrNull()?.toString()
                val header = if(letter.valid()) {
                    ObjectModelContactHeader(
                        headerTitle = it.firstName?.first().toString()
                    )
                }
                else null

                header
            }?.distinct()?: emptyList()

            val items = mutableListOf<ItemViewType>()
                .apply {
                    addAll(phonebook.contacts ?: emptyList())
                    addAll(headers)
                }
                .apply {
                    // The sort is by raw, case-sensitive string, so a header "A" sorts before
                    // "Anna" because it is her prefix. For example, Bob, Anna, B, A sort to A,
                    // Anna, B, Bob. A lowercase "anna" would sort after every uppercase name.
                    // Contacts with a null firstName sort first, since sortBy puts nulls before
                    // non-null values.
                    if(size > 1) {
                        sortBy { item ->
                            when(item) {
                                is ObjectModelContactHeader -> item.headerTitle
                                is ObjectModelContact -> item.firstName
                                else -> ""
                            }
                        }
                    }
                }

            // Disables pull-to-refresh while the fast-scroll handle is dragged, so dragging it
            // does not trigger a reload, and enables it again afterwards.
            view?.findViewById<FastScrollRecyclerView>(R.id.rvPhonebook)?.setFastScrollStateChangeListener(object :
                FastScrollStateChangeListener {
                override fun onFastScrollStop(fastScroller: FastScroller) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isEnabled = true
                }

                override fun onFastScrollStart(fastScroller: FastScroller) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isEnabled = false
                }
            })

            // A new adapter is built on every call, which means on every search edit. Each item
            // goes to the delegate whose itemType check it passes: headers to PhonebookListHeader,
            // contacts to PhonebookListItem.
            adapter = PhonebookFastScrollAdapter(
                items
            )
                .addDelegate(
                    AbstractAdapterDelegate(
                        view = { context ->
                            PhonebookListHeader(
                                context
                            )
                        },
                        itemType = {
                            it is ObjectModelContactHeader
                        }
                    )
                )
                .addDelegate(
                    AbstractAdapterDelegate(
                        view = { context ->
                            PhonebookListItem(
                                context
                            )
                        },
                        itemType = {
                            it is ObjectModelContact
                        },
                        mListener = object: GlobalListItemListener<PhonebookListItem> {
                            override fun onListItemClick(view: PhonebookListItem?) {
                                // Forwarded only while clickListener is set.
                                clickListener?.onListItemClick(view)
                            }
                        },
                    )
                )

            view?.findViewById<FastScrollRecyclerView>(R.id.rvPhonebook)?.adapter = adapter
        } else {
            // Pulling to refresh from the empty state forces a full reload.
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.show(
                pullToRefresh = {
                    loadData(true)
                }
            )
        }
    }

    fun showProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
    }
    /**
     * Also stops the swipe-refresh spinner, so a pull-to-refresh ends once a response has been
     * handled.
     */
    fun hideProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.hide()
        view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
    }

    private fun trackScreen() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; data comes from the network and config, not from a Bundle.
         */
        fun newInstance(): PhonebookListFragment {
            return PhonebookListFragment()
        }
    }
}
