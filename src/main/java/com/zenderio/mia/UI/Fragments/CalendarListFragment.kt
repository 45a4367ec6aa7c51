/*
 * Shows calendar events in a two-column grid with a past and an upcoming tab, picked through the
 * header's selected tab. The event lists live in AppClass's shared pastCalendar and futureCalendar
 * fields, so they outlive the view, and a recreated view reuses them instead of reloading.
 * onCreate starts the first load, loadData fetches a tab's first page, and displayList then either
 * builds the adapter or shows the empty state. setAdapter attaches an endless scroll whose
 * loadMoreData requests the later pages. The isLoading flag allows only one first-page load at a
 * time across both tabs.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.CalendarListScrollEvent
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.PaginationData
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.CalendarHeaderHolder
import com.zenderio.mia.UI.Elements.CalendarItemHolder
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ScrollDirection
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ShowHideScrollProgressListener
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitRvEndlessScrollListener
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import com.zenderio.toolkit.kotlin.animation.recyclerview.ScaleInBottomAnimationAdapter

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CalendarListFragment : GlobalFragment(), Listeners.OnCalendarTabSelectedListener {
	/**
	 * Assigned only in setAdapter; loadMoreData reads its items and runs only from the endless
	 * scroll that setAdapter attaches.
	 */
	lateinit var adapter: ToolkitDelegationAdapter
	lateinit var layoutManager: GridLayoutManager

	/** The pagination metadata of the selected tab's list; each route keeps its own. */
	var pagination: PaginationData?
		get() = paginations[calendarRoute]
		set(value) { paginations[calendarRoute] = value }
	/**
	 * Keyed by "past" or "upcoming"; a value is null before that route's first response or when a
	 * body has no metadata.
	 */
	private val paginations = HashMap<String, PaginationData?>()
	/**
	 * Reads and writes the shared AppClass list of the selected tab. With no view the header is
	 * missing, so it resolves to futureCalendar, and onCreate's check therefore only looks at the
	 * upcoming list.
	 */
	var list: MutableList<ObjectModelArticleListItem>?
		get() {
			val header = view?.findViewById<CalendarHeaderHolder?>(R.id.calendarHeader)
			return if (header != null && header.selectedTab == 1) AppClass.pastCalendar else
				AppClass.futureCalendar
		}
		set(value) {
			val header = view?.findViewById<CalendarHeaderHolder?>(R.id.calendarHeader)
			if (header != null && header.selectedTab == 1) AppClass.pastCalendar = value else
				AppClass.futureCalendar = value
		}
	/**
	 * Tab 1 maps to "past"; any other tab, or no view yet, maps to "upcoming".
	 */
	val calendarRoute: String
		get() {
			val header = view?.findViewById<CalendarHeaderHolder?>(R.id.calendarHeader)
			return if (header != null && header.selectedTab == 1) "past" else "upcoming"
		}
	/**
	 * When the empty state is showing, its own swipe layout is the one whose spinner must be
	 * stopped, so hideProgress clears whichever is visible.
	 */
	val pullToRefreshLayout: SwipeRefreshLayout?
		get() {
			val emptyState =  view?.findViewById<EmptyStateHolder?>(R.id.emptyState)
			return if (emptyState != null && emptyState.isVisible) emptyState.findViewById<SwipeRefreshLayout?>(R.id.pullToRefreshEmptyState) else
				view?.findViewById<SwipeRefreshLayout?>(R.id.pullToRefresh)
		}

	/**
	 * Set from outside; while null, item clicks do nothing.
	 */
	var mDMGridItemClickListener: Listeners.OnDMGridItemClickListener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return setView(R.layout.calendar_gridview, inflater, container)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
		requireView().findViewById<RecyclerView>(R.id.rvCalendar).layoutManager = layoutManager
		requireView().findViewById<RecyclerView>(R.id.rvCalendar).setHasFixedSize(true)

		// A pull refresh is a non-full load, so a failure keeps the current list instead of
		// clearing it.
		requireView().findViewById<SwipeRefreshLayout?>(R.id.pullToRefresh)?.setOnRefreshListener {
			loadData(false)
		}

		requireView().findViewById<CalendarHeaderHolder?>(R.id.calendarHeader)?.setTabSelectedListener(this)

		// A view recreated while a request is in flight shows the spinner, and the response then
		// calls displayList. Otherwise a cached list is shown at once.
		if (!isLoading) {
			hideProgress()
			if (list.valid()) {
				displayList()
			}
		} else {
			showProgress()
		}

		Analytics.trackListScreen("calendar")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Invoke loadData only if there is no content already loaded and we are not already loading something
		if (!isLoading && !list.valid()) {
			loadData(true)
		}
	}

	private fun loadData(fully: Boolean) {
		// Only one full load at a time; a refresh or tab switch during a load is dropped. The
		// result is stored for the route it was asked for; if the tab changed meanwhile, the
		// selected tab is loaded then unless it has a list, and displayList shows it.
		if (!isLoading) {
			isLoading = true
			val route = calendarRoute

				Network.API.getEvents(route).enqueue(object : Callback<BackendResponse<List<ObjectModelArticleListItem>>> {
					override fun onResponse(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, response: Response<BackendResponse<List<ObjectModelArticleListItem>>>) {
						isLoading = false
						hideProgress()

						// Stored under the requested route, not the tab selected now, so a tab
						// switch during the request cannot misfile it.
						paginations[route] = response.body()?.metadata?.pagination

						// A missing body or data leaves the list null, which displayList treats as
						// empty and answers with the empty state.
						val data = response.body()?.data?.toMutableList()
						if (route == "past") AppClass.pastCalendar = data else AppClass.futureCalendar = data
						if (view != null && route != calendarRoute && !list.valid()) loadData(false) else displayList()
					}

					override fun onFailure(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, t: Throwable) {
						isLoading = false
						pullToRefreshLayout?.isRefreshing = false
						// Full loads come from onCreate or the try-again button. Their failure
						// empties the list and offers a retry that loads fully again, while other
						// failures just show whatever list exists.
						if (fully) {
							if (route == "past") AppClass.pastCalendar = arrayListOf() else AppClass.futureCalendar = arrayListOf()
							view?.findViewById<ContentLoadingProgress?>(R.id.fragmentLoadingProgress)?.showTryAgain {
								showProgress()
								loadData(true)
							}
						} else {
							view?.findViewById<ContentLoadingProgress?>(R.id.fragmentLoadingProgress)?.hide()
							displayList()
						}
					}
				})
			}
	}

	private fun displayList() {
		// Does nothing without an attached activity; while a load runs it only shows the spinner.
		if (activity != null && !isLoading) {
			hideProgress()

			if (list.valid()) {
				view?.findViewById<EmptyStateHolder?>(R.id.emptyState)?.hide()

				setAdapter()
			} else {
				// The empty state's action retries with a non-full load.
				view?.findViewById<EmptyStateHolder?>(R.id.emptyState)?.show {
					loadData(false)
				}
			}
		} else if (activity != null && isLoading) {
			showProgress()
		}
	}

	//////////////////// CALENDAR SEGMENT ///////////////////

	override fun onCalendarTabSelected(tab: Int) {
		// Drops the previous tab's adapter and bottom spinner so its items do not stay on screen
		// while the other tab loads.
		view?.findViewById<RecyclerView?>(R.id.rvCalendar)?.setAdapter(null)
		hideBottomProgress()
		if (!list.valid()) {
			showProgress()
			loadData(false)
		} else {
			displayList()
		}
	}

	fun setAdapter() {
		adapter = ToolkitDelegationAdapter(list).addDelegate(
				AbstractAdapterDelegate(
				{ context -> CalendarItemHolder(context) },
				{ it is ObjectModelArticleListItem },
				object : GlobalListItemListener<CalendarItemHolder> {
					override fun onListItemClick(holder: CalendarItemHolder?) {
						// Finds the tapped item by ID in the current list. A null ID, a missing
						// match (indexOfFirst gives -1) or a null list all fall back to position
						// 0.
						val foundPosition = list?.indexOfFirst { it.ID != null && it.ID == holder?.mData?.ID }?:0
						val selectedBoardPosition = if (foundPosition >= 0) foundPosition else 0
						this@CalendarListFragment.mDMGridItemClickListener?.onDmGridItemClick(selectedBoardPosition, list)
					}
				}
		))

		view?.findViewById<RecyclerView?>(R.id.rvCalendar)?.setAdapter(ScaleInBottomAnimationAdapter(adapter))
		// Clearing first removes the old endless-scroll listener too, so repeated calls do not
		// stack listeners; the event-posting one is added back right after.
		view?.findViewById<RecyclerView?>(R.id.rvCalendar)?.clearOnScrollListeners()
		view?.findViewById<RecyclerView?>(R.id.rvCalendar)?.addOnScrollListener(scrollListener)

		// Add endless scroll
		if (pagination == null || pagination!!.shouldLoadMore()) {
			adapter.endlessScroll(requireView().findViewById(R.id.rvCalendar), R.layout.element_list_loading_footer, {
				wait(1500) {
					loadMoreData(it)
				}
			}, object : ShowHideScrollProgressListener {
				override fun showProgress(direction: ScrollDirection) {
					this@CalendarListFragment.showBottomProgress()
				}

				override fun hideProgress(direction: ScrollDirection) {
					this@CalendarListFragment.hideBottomProgress()
				}
			}).apply {
				// Marks the last page already loaded so loadMoreData asks for the next one. For
				// example, 25 items with perPage 10 give 25/10 - 1 = 1, so page 2 is requested
				// next; 5 items give -1, clamped to 0, so page 1 is next.
				this.pageDOWN = (((list?.size ?: 0) / (pagination?.perPage ?: 10)) - 1).takeIf { it >= 0 } ?: 0
			}.also { view?.findViewById<RecyclerView?>(R.id.rvCalendar)?.addOnScrollListener(it) }

		}
	}

	private fun loadMoreData(scrollListener: ToolkitRvEndlessScrollListener) {
		// The latest metadata says no more pages, so no request is sent and the listener is told
		// the load failed.
		if (pagination != null && !pagination!!.shouldLoadMore()) {
			scrollListener.loadFail()
			return
		}

		// The route is read when the request is sent, so the page belongs to the tab selected at
		// that moment.
		Network.API.getEvents(calendarRoute, scrollListener.pageDOWN + 1).enqueue(object : Callback<BackendResponse<List<ObjectModelArticleListItem>>> {
			override fun onResponse(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, response: Response<BackendResponse<List<ObjectModelArticleListItem>>>) {
				// Replaces the metadata so that the next shouldLoadMore check uses the newest
				// page's values.
				pagination = response.body()?.metadata?.pagination
				scrollListener.addNewData(response.body()?.data, list, adapter.items)
			}

			override fun onFailure(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, t: Throwable) {
				scrollListener.loadFail()
			}
		})
	}

	/////////////////// PROGRESS SEGMENT ///////////////////

	fun showProgress() {
		view?.findViewById<ContentLoadingProgress?>(R.id.fragmentLoadingProgress)?.show()
	}

	/**
	 * Also stops the pull-to-refresh spinner, so every finished load clears it.
	 */
	fun hideProgress() {
		pullToRefreshLayout?.isRefreshing = false
		view?.findViewById<ContentLoadingProgress?>(R.id.fragmentLoadingProgress)?.hide()
	}

	fun showBottomProgress() {
		view?.findViewById<View?>(R.id.bottomProgress)?.visibility = View.VISIBLE
	}

	fun hideBottomProgress() {
		view?.findViewById<View?>(R.id.bottomProgress)?.visibility = View.GONE
	}

	/**
	 * Posts the RecyclerView's height on the EventBus on every scroll, for any subscriber to
	 * CalendarListScrollEvent.
	 */
	private val scrollListener = object : RecyclerView.OnScrollListener() {
		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			super.onScrolled(recyclerView, dx, dy)
			EventBus.getDefault().post(CalendarListScrollEvent(recyclerView.height))
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
