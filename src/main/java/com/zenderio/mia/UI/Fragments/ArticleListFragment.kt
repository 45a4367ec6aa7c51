/*
 * Shows one module's items (articles, surveys, quizzes, notifications, favorites or most-read) in
 * a RecyclerView with pull-to-refresh, an empty state and endless paging. The items live in
 * AppClass.articleCollection under the category ID, so fragments with the same ID share one list.
 * onCreate starts loadData, and its Retrofit callbacks end in dataLoaded or loadFailed, which both
 * go through displayList. When the view is ready and no load is running, displayList builds the
 * adapter in setListAdapter. The endless-scroll listener added there calls loadMoreData for later
 * pages. The isLoading flag, the pagination field and the cached list are shared by all of these
 * paths, and EventBus events add or remove single items.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Models.ArticleCountChange
import com.zenderio.mia.Models.ArticleListScrollEvent
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelCategory
import com.zenderio.mia.Models.ObjectModelNotification
import com.zenderio.mia.Models.ObjectModelSurvey
import com.zenderio.mia.Models.PaginationData
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ArticleListItemHolder
import com.zenderio.mia.Utils.Listeners.OnDMListItemClickListener
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitRvEndlessScrollListener
import com.zenderio.toolkit.kotlin.Utils.StackTraceHelper
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import com.zenderio.toolkit.kotlin.animation.recyclerview.ScaleInBottomAnimationAdapter
import com.zenderio.toolkit.kotlin.onArticleListClickListener
import kotlinx.android.synthetic.main.layout_article_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleListFragment : GlobalFragment(), onArticleListClickListener<ArticleListItemHolder> {

    /**
     * Category whose moduleType picks the endpoint, empty-state text and analytics name, and whose
     * ID keys the cached list. It is set in newInstance and restored from the saved state in
     * onViewCreated.
     */
    internal var mItemType: ObjectModelCategory? = null
    /**
     * Receives the clicked position and the whole cached list from onListItemClick.
     */
    internal var mOnDMListItemClickListener: OnDMListItemClickListener? = null

    /**
     * Creates an empty entry in the shared collection the first time an ID is read, so reads and
     * writes always reach the same list object. It returns null when there is no category or no
     * ID, and then loaded data is dropped.
     */
    private val list: MutableList<ObjectModelArticleListItem>?
        get() {
            mItemType?.ID?.let { key ->
                if (AppClass.articleCollection[key] == null) {
                    AppClass.articleCollection[key] = mutableListOf()
                }
                return AppClass.articleCollection[key]
            }
            return null
        }

    /**
     * When the empty state is visible, its own SwipeRefreshLayout is the one the user pulled.
     * Stopping the spinner has to target whichever layout is on screen.
     */
    val pullToRefreshLayout: SwipeRefreshLayout?
        get() = if (emptyState?.isVisible == true) emptyState?.findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState) else pullToRefresh

    /**
     * Rebuilt in setListAdapter on every display. It may still be uninitialized when an EventBus
     * event arrives, which is why onArticleCountChange checks it.
     */
    internal lateinit var adapter: ToolkitDelegationAdapter
    internal lateinit var layoutManager: LinearLayoutManager
    /**
     * Replaced by every response, and null when a response has no body. setListAdapter treats null
     * as "more pages may exist".
     */
    var pagination: PaginationData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so onCreate and this first load run
        // once, and pending callbacks still reach this instance.
        retainInstance = true
        // The isLoading guard stops a second request from starting while one is already running.
        if (!isLoading) loadData(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the category so a restored fragment queries the same module.
        mItemType?.let { outState.putSerializable("itemType", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so events only arrive while a view
        // exists. EventBus rejects registering the same subscriber twice, so these calls must stay
        // paired.
        EventBus.getDefault().register(this)
        return setView(R.layout.layout_article_list, inflater, container)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any restored value that is not an ObjectModelCategory clears the category, and the home
        // list is used in its place.
        if (savedInstanceState != null) savedInstanceState.getSerializable("itemType").let {
            mItemType = if(it is ObjectModelCategory) it else null
        }

        // The layout manager has to be attached before the adapter is set in setListAdapter.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rvArticleList
            .setLayoutManager(layoutManager) // set LayoutManager to RecyclerView
        rvArticleList.setHasFixedSize(true)

        pullToRefresh?.setOnRefreshListener { loadData(true) }
        // Runs before displayList so the empty state already has the right icon and text if it is
        // shown.
        setEmptyState()
        trackScreen()
        // While a request is running, only the progress is shown, and the callback calls
        // displayList once data arrives.
        if (isLoading) {
            contentLoadingProgress?.show()
        } else {
            contentLoadingProgress?.hide()
            displayList()
        }
    }

    /**
     * Picks the empty-state icon and text by module. QUIZ reuses the survey icon, and
     * MOST_READ_ARTICLES reuses the default text. A null category falls to the default branch.
     */
    private fun setEmptyState() {
        when {
            mItemType?.moduleType == ModuleFeaturesType.NOTIFICATIONS -> {
                emptyState?.setIcon(R.drawable.notifications_button)
                emptyState?.setText(R.string.article_notifications_list_empty_text)
            }
            mItemType?.moduleType == ModuleFeaturesType.FAVORITES -> {
                emptyState?.setIcon(R.drawable.favorite_button)
                emptyState?.setText(R.string.article_favorites_list_empty_text)
            }
            mItemType?.moduleType == ModuleFeaturesType.MOST_READ_ARTICLES -> {
                emptyState?.setIcon(R.drawable.category_mostread_icon)
                emptyState?.setText(R.string.article_list_empty_text)
            }
            mItemType?.moduleType == ModuleFeaturesType.SURVEY -> {
                emptyState?.setIcon(R.drawable.category_survey_icon)
                emptyState?.setText(R.string.article_survey_list_empty_text)
            }
            mItemType?.moduleType == ModuleFeaturesType.QUIZ -> {
                emptyState?.setIcon(R.drawable.category_survey_icon)
                emptyState?.setText(R.string.article_quiz_list_empty_text)
            }
            else -> {
                emptyState?.setIcon(R.drawable.category_article_icon)
                emptyState?.setText(R.string.article_list_empty_text)
            }
        }
    }


    /**
     * amendment is true for pull-to-refresh and retries. It only changes failure handling: a
     * failed refresh offers "try again", while a failed first load shows whatever is already
     * cached.
     */
    private fun loadData(amendment: Boolean) {
        isLoading = true

        val callback = object : Callback<BackendResponse<List<ObjectModelArticleListItem>>> {
            override fun onResponse(
                call: Call<BackendResponse<List<ObjectModelArticleListItem>>>,
                response: Response<BackendResponse<List<ObjectModelArticleListItem>>>
            ) {
                // Pagination is taken from any response with a body, even an HTTP error. A missing
                // body gives null data, which dataLoaded stores as an empty list.
                pagination = response.body()?.metadata?.pagination
                dataLoaded(amendment, response.body()?.data)
            }

            override fun onFailure(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, t: Throwable) {
                loadFailed(amendment)
            }
        }

        // A null category and ARTICLES_HOME both take the else branch and load the home list.
        if (mItemType != null && mItemType?.moduleType != ModuleFeaturesType.ARTICLES_HOME) {

            when {
                // A missing ID is sent as an empty string.
                mItemType?.moduleType == ModuleFeaturesType.ARTICLES_MENU -> Network.API.getArticleList(mItemType?.ID ?: "").enqueue(callback)
                mItemType?.moduleType == ModuleFeaturesType.MOST_READ_ARTICLES -> Network.API.getMostReadArticleList().enqueue(callback)
                mItemType?.moduleType == ModuleFeaturesType.FAVORITES -> Network.API.getFavorites().enqueue(callback)
                // Surveys use a separate callback type, but the items go into the same article
                // list, so ObjectModelSurvey must be an ObjectModelArticleListItem.
                mItemType?.moduleType == ModuleFeaturesType.SURVEY -> Network.API.getSurveys().enqueue(object :
                    Callback<BackendResponse<List<ObjectModelSurvey>>> {
                    override fun onResponse(
                        call: Call<BackendResponse<List<ObjectModelSurvey>>>,
                        response: Response<BackendResponse<List<ObjectModelSurvey>>>
                    ) {
                        pagination = response.body()?.metadata?.pagination
                        dataLoaded(amendment, response.body()?.data)
                    }

                    override fun onFailure(call: Call<BackendResponse<List<ObjectModelSurvey>>>, t: Throwable) {loadFailed(amendment)}
                })
                mItemType?.moduleType == ModuleFeaturesType.QUIZ -> Network.API.getQuizzes().enqueue(object :
                    Callback<BackendResponse<List<ObjectModelSurvey>>> {
                    override fun onResponse(
                        call: Call<BackendResponse<List<ObjectModelSurvey>>>,
                        response: Response<BackendResponse<List<ObjectModelSurvey>>>
                    ) {
                        pagination = response.body()?.metadata?.pagination
                        // Quiz results come back as survey objects. Each one gets the quiz backend
                        // type value before storing, so a quiz is marked as a quiz and not as a
                        // survey.
                        var data: MutableList<ObjectModelArticleListItem>? = null
                        response.body()?.data?.let { responseData ->
                            responseData as MutableList<ObjectModelArticleListItem>
                            responseData.forEach { (it as ObjectModelSurvey).type = ModuleFeaturesType.QUIZ.backendTypeValue }
                            data = responseData
                        }
                        dataLoaded(amendment, data)
                    }

                    override fun onFailure(call: Call<BackendResponse<List<ObjectModelSurvey>>>, t: Throwable) {loadFailed(amendment)}
                })
                mItemType?.moduleType == ModuleFeaturesType.NOTIFICATIONS -> Network.API.getNotifications().enqueue(object :
                    Callback<BackendResponse<List<ObjectModelNotification>>> {
                    override fun onResponse(
                        call: Call<BackendResponse<List<ObjectModelNotification>>>,
                        response: Response<BackendResponse<List<ObjectModelNotification>>>
                    ) {
                        pagination = response.body()?.metadata?.pagination
                        dataLoaded(amendment, response.body()?.data)
                    }

                    override fun onFailure(call: Call<BackendResponse<List<ObjectModelNotification>>>, t: Throwable) {loadFailed(amendment)}
                })
                else -> {
                    // Module types with no endpoint make no request and only clear the loading
                    // indicators. displayList is not called, so the screen stays as it was.
                    isLoading = false
                    contentLoadingProgress?.hide()
                    pullToRefreshLayout?.isRefreshing = false
                }
            }
        } else {
            Network.API.getHomeArticleList().enqueue(callback)
        }
    }

    private fun dataLoaded(
        amendment: Boolean,
        data: List<ObjectModelArticleListItem>?
    ) {
        // The cached list is emptied and refilled in place, not replaced, because the same object
        // sits in AppClass.articleCollection. Example: 20 cached items and a response of 15 leave
        // 15.
        list?.clear()
        list?.addAll(data.orEmpty())

        contentLoadingProgress?.hide()
        pullToRefreshLayout?.isRefreshing = false
        isLoading = false

        displayList()
    }

    /**
     * isLoading and the spinner are cleared first, so the retry action can start a new load.
     */
    private fun loadFailed(amendment: Boolean) {
        isLoading = false
        pullToRefreshLayout?.isRefreshing = false

        if (amendment)
            // The retry shows the progress again and repeats the refresh.
            contentLoadingProgress?.showTryAgain { contentLoadingProgress?.show();loadData(true) }
        else {
            contentLoadingProgress?.hide()
            displayList()
        }
    }

    private fun displayList() {
        // Callbacks can arrive after the view is gone or before it exists, and touching views then
        // is unsafe.
        if (activity == null || !isViewReady) return
        when {
            // A cached list that fails valid() shows the empty state, whose action reloads. The
            // other branches build the adapter when idle or show progress while loading.
            !list.valid() -> emptyState?.show { loadData(true) }
            !isLoading -> {
                emptyState?.hide()
                setListAdapter()
            }
            else -> {
                emptyState?.hide()
                contentLoadingProgress?.show()
            }
        }
    }



    /**
     * A fresh adapter is built over the cached list on each call. Its single delegate renders
     * every ObjectModelArticleListItem with ArticleListItemHolder.
     */
    private fun setListAdapter() {
        LogUtil.log(fragmentName, StackTraceHelper.getCurrentMethodName() + ": " + mItemType?.moduleType)

        adapter = ToolkitDelegationAdapter(list)
            .addDelegate(AbstractAdapterDelegate(
                { context -> ArticleListItemHolder(context) },
                { o -> o is ObjectModelArticleListItem },
                this))

        // The adapter is wrapped in a scale-in animation adapter.
        val adapterAnimator = ScaleInBottomAnimationAdapter(adapter)
        rvArticleList?.apply {
            setAdapter(adapterAnimator) // set the Adapter to RecyclerView
            // Clears the listeners first so repeated calls after refreshes do not stack duplicate
            // scroll or paging listeners.
            clearOnScrollListeners()
            addOnScrollListener(scrollListener)

            // Paging is attached only while more pages are possible or the page count is unknown.
            if(pagination == null || pagination?.shouldLoadMore() == true)
                // The load-more request is deferred through wait(1500) before loadMoreData runs.
                addOnScrollListener(this@ArticleListFragment.adapter.endlessScroll(this, R.layout.element_list_loading_footer, {

                    // pageDOWN starts at max(size / perPage - 1, 0), with perPage defaulting to
                    // 10. Example: 25 cached items with perPage 10 give 25/10 - 1 = 1, so the
                    // first paging request asks for page 2. Five items give 0, so it asks for page
                    // 1.
                    wait(1500) { loadMoreData(it) }
                }).also { it.pageDOWN = maxOf((list?.size ?: 0) / (pagination?.perPage ?: 10) - 1, 0) }
                )
        }
        contentLoadingProgress?.hide()
    }

    /**
     * Requests the page after listener.pageDOWN for the current module. The result, the cached
     * list and the adapter's items all go to listener.addNewData, and any failure goes to
     * loadFail.
     */
    fun loadMoreData(listener: ToolkitRvEndlessScrollListener) {
        // Stops paging once the last pagination says no more pages remain.
        if(pagination?.shouldLoadMore()==false){listener.loadFail();return}

        val pageD = listener.pageDOWN + 1

        val callback = object : Callback<BackendResponse<List<ObjectModelArticleListItem>>> {
            override fun onResponse(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, response: Response<BackendResponse<List<ObjectModelArticleListItem>>>) {
                pagination = response.body()?.metadata?.pagination
                listener.addNewData(response.body()?.data, list, adapter.items)
            }

            override fun onFailure(call: Call<BackendResponse<List<ObjectModelArticleListItem>>>, t: Throwable) {listener.loadFail()}
        }

        when {
            // Here ARTICLES_HOME is matched explicitly. Unlike loadData, a null module type gets
            // no page request here, and the listener is told the load failed.
            mItemType?.moduleType == ModuleFeaturesType.ARTICLES_HOME -> Network.API.getHomeArticleList(pageD).enqueue(callback)
            mItemType?.moduleType == ModuleFeaturesType.ARTICLES_MENU -> Network.API.getArticleList(mItemType?.ID ?: "", pageD).enqueue(callback)
            mItemType?.moduleType == ModuleFeaturesType.MOST_READ_ARTICLES -> Network.API.getMostReadArticleList(pageD).enqueue(callback)
            mItemType?.moduleType == ModuleFeaturesType.FAVORITES -> Network.API.getFavorites(pageD).enqueue(callback)
            mItemType?.moduleType == ModuleFeaturesType.SURVEY -> Network.API.getSurveys(pageD).enqueue(object : Callback<BackendResponse<List<ObjectModelSurvey>>> {
                override fun onResponse(call: Call<BackendResponse<List<ObjectModelSurvey>>>, response: Response<BackendResponse<List<ObjectModelSurvey>>>) {
                    pagination = response.body()?.metadata?.pagination
                    listener.addNewData(response.body()?.data, list, adapter.items)
                }

                override fun onFailure(call: Call<BackendResponse<List<ObjectModelSurvey>>>, t: Throwable) {listener.loadFail()}
            })
            mItemType?.moduleType == ModuleFeaturesType.QUIZ -> Network.API.getQuizzes(pageD).enqueue(object : Callback<BackendResponse<List<ObjectModelSurvey>>> {
                override fun onResponse(call: Call<BackendResponse<List<ObjectModelSurvey>>>, response: Response<BackendResponse<List<ObjectModelSurvey>>>) {
                    pagination = response.body()?.metadata?.pagination
                    // Same quiz marking as the first load, applied to each page.
                    val data = response.body()?.data as MutableList<ObjectModelArticleListItem>?
                    data?.forEach { (it as ObjectModelSurvey).type = ModuleFeaturesType.QUIZ.backendTypeValue }
                    listener.addNewData(data, list, adapter.items)
                }

                override fun onFailure(call: Call<BackendResponse<List<ObjectModelSurvey>>>, t: Throwable) {listener.loadFail()}
            })
            mItemType?.moduleType == ModuleFeaturesType.NOTIFICATIONS -> Network.API.getNotifications(pageD).enqueue(object : Callback<BackendResponse<List<ObjectModelNotification>>> {
                override fun onResponse(call: Call<BackendResponse<List<ObjectModelNotification>>>, response: Response<BackendResponse<List<ObjectModelNotification>>>) {
                    pagination = response.body()?.metadata?.pagination
                    listener.addNewData(response.body()?.data, list, adapter.items)
                }

                override fun onFailure(call: Call<BackendResponse<List<ObjectModelNotification>>>, t: Throwable) {listener.loadFail()}
            })
            else -> listener.loadFail()
        }
    }

    /**
     * Posts the list's height to EventBus on every scroll callback. setListAdapter adds it back
     * after it clears the scroll listeners.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Notify subscribers about scrolling of the list
            EventBus.getDefault().post(ArticleListScrollEvent(recyclerView.height))
        }
    }

    @Subscribe
    fun onArticleCountChange(articleData: ArticleCountChange) {
        // Only the list of the changed module follows (a bookmark changes the favourites, not the
        // list the article was opened from).
        if (articleData.moduleType != mItemType?.moduleType) return
        if (articleData.add) {
            // The cached list and the adapter items are changed together at the same index before
            // the adapter is notified. Both must change for the positions to line up. With no
            // adapter yet, or the empty state showing, displayList shows the list as it now is.
            list?.add(0, articleData.article)
            if (!::adapter.isInitialized || emptyState?.isVisible == true) return displayList()
            adapter.items?.add(0, articleData.article)
            adapter.notifyItemInserted(0)
        } else {
            // Finds the item by ID, giving -1 when it is not found or the list is null. The same
            // index is then removed from the cached list and from the adapter items, which keeps
            // the positions aligned.
            with(list?.indexOfFirst { it.ID?.equals(articleData.article?.ID) == true } ?: -1) {
                if (this > -1) {
                    list?.removeAt(this)
                    if (::adapter.isInitialized) {
                        adapter.items?.removeAt(this)
                        adapter.notifyItemRemoved(this)
                    }

                    // Removing the last item switches to the empty state, whose action reloads the
                    // list.
                    if((list.isNullOrEmpty()))
                        emptyState?.show { loadData(true) }
                }
            }
        }
    }

    /**
     * Clears the "new" badge and sends the clicked item's index in the cached list, found by ID.
     * If the ID is not found, index 0 is sent.
     */
    override fun onListItemClick(holder: ArticleListItemHolder?) {
        holder?.setNewBadgeVisible(false)
        val position = list
            ?.indexOfFirst { it.ID?.equals(holder?.mData?.ID) == true }
            ?.let { if (it >= 0) it else null } ?: 0
        mOnDMListItemClickListener?.onDMListItemClick(position, list)
    }
    override fun onListItemLongClick(holder: ArticleListItemHolder?) {}

    /**
     * Reports the screen name for analytics. MOST_READ_ARTICLES is the only module tracked as a
     * module screen. A null category counts as the home ("mixed") list, and other types send
     * nothing.
     */
    private fun trackScreen() {
        when(mItemType?.moduleType) {
            ModuleFeaturesType.ARTICLES_MENU -> Analytics.trackListScreen(mItemType?.categoryDisplayName)
            ModuleFeaturesType.SURVEY -> Analytics.trackListScreen("surveys")
            ModuleFeaturesType.QUIZ -> Analytics.trackListScreen("quizzes")
            ModuleFeaturesType.FAVORITES -> Analytics.trackListScreen("favorites")
            ModuleFeaturesType.MOST_READ_ARTICLES -> Analytics.trackModuleScreen("most-read")
            ModuleFeaturesType.NOTIFICATIONS ->  Analytics.trackListScreen("notifications")
            ModuleFeaturesType.ARTICLES_HOME, null -> Analytics.trackListScreen("mixed")
            else -> {}
        }
    }

    companion object {
        /**
         * The category and listener are set on the new instance before it is attached, so
         * onCreate's first load already sees them.
         */
        fun newInstance(category: ObjectModelCategory?, listener: OnDMListItemClickListener?) = ArticleListFragment()
          .also {
              it.mItemType = category
              it.mOnDMListItemClickListener = listener

              // An article-menu category without a valid ID is swapped for a home category, so
              // loadData and loadMoreData fetch the home list instead.
              if(it.mItemType?.moduleType == ModuleFeaturesType.ARTICLES_MENU && !it.mItemType?.ID.valid()) it.mItemType = ObjectModelCategory(ModuleFeaturesType.ARTICLES_HOME)
          }
    }
}
