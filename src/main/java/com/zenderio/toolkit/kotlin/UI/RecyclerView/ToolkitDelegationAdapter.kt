/*
 * Hands every RecyclerView adapter call (create, bind, view type, recycle, attach) for a flat list
 * of ItemViewType rows to a ToolkitAdapterDelegateManager. It also acts as the default progress
 * listener for endless scrolling. showProgress inserts a ToolkitLoadingModel row at the top or
 * bottom, and hideProgress removes loading rows. endlessScroll builds the scroll listener and
 * registers the delegate that draws those rows.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

open class ToolkitDelegationAdapter(vararg items: List<ItemViewType>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ShowHideScrollProgressListener {

    private val delegatesManager = ToolkitAdapterDelegateManager<ItemViewType>()
    /**
     * Setting the list replaces it and redraws every row. The in-projection lets a list of any
     * supertype of ItemViewType be assigned, and null counts as zero rows.
     */
    var items: MutableList<in ItemViewType>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var mEndlessScroll: ToolkitRvEndlessScrollListener? = null
    private var mEndlessScrollDelegate: ToolkitRvLoadingProgressDelegate? = null

    init {
        this.items =
                ArrayList<ItemViewType>().apply { items.map { list -> list.run { addAll(list ?: listOf()) } } }
        delegatesManager.setFallbackDelegate(fallbackDelegateAdapter)
    }

    /**
     * True when any ToolkitLoadingModel is in the list; false when the list is null.
     */
    val isLoading get() = this.items?.let { it.filterIsInstance<ToolkitLoadingModel>().isNotEmpty() } == true

    override fun showProgress(direction: ScrollDirection) {
        // Skips inserting a second loading row while one is already shown.
        if (isLoading) return
        if (direction == ScrollDirection.UP) {
            items?.let {
                it.add(0, ToolkitLoadingModel())
            }
            notifyItemInserted(0)
        } else if (direction == ScrollDirection.DOWN) {
            items?.let {
                it.add(ToolkitLoadingModel())
            }
            // itemCount already includes the new row here, so its index is one less.
            notifyItemInserted(itemCount - 1)
        }
    }

    override fun hideProgress(direction: ScrollDirection) {
        if (items.valid())
            items?.let {
                // Maps each position to itself when it holds a loading row and to null otherwise,
                // then removes each collected position and notifies its removal.
                it.mapIndexed { index, item -> index.takeIf { item is ToolkitLoadingModel } }
                        .filter { it != null && it >= 0 }
                        .map { items?.removeAt(it!!); notifyItemRemoved(it!!) }
            }
    }

    // region Delegation Methods
    fun addDelegate(vararg delegate: AbstractAdapterDelegate<out ItemViewType, *, *>) =
            apply { delegate.forEach { delegatesManager.addDelegate(it) } }


    /**
     * The listener's loadData passes the listener itself to body, not the direction, so the caller
     * fetches data and then calls addNewData or loadFail on it. progressListener defaults to this
     * adapter, which gives the loading-row behaviour above. A delegate for loadingViewId is added
     * to this adapter and the listener is kept in mEndlessScroll.
     */
    fun endlessScroll(
            recyclerView: RecyclerView,
            loadingViewId: Int,
            body: (ToolkitRvEndlessScrollListener) -> Unit,
            progressListener: ShowHideScrollProgressListener = this
    ): ToolkitRvEndlessScrollListener =
            object : ToolkitRvEndlessScrollListener(recyclerView, progressListener) {
                override fun loadData(direction: ScrollDirection) {
                    body(this)
                }
            }.also {
                this@ToolkitDelegationAdapter.mEndlessScrollDelegate = ToolkitRvLoadingProgressDelegate(loadingViewId)
                this@ToolkitDelegationAdapter.mEndlessScrollDelegate?.apply { setLayoutID(loadingViewId) }
                this@ToolkitDelegationAdapter.mEndlessScrollDelegate?.let { this@ToolkitDelegationAdapter.addDelegate(it) }
                this@ToolkitDelegationAdapter.mEndlessScroll = it
            }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null payloads mean a full bind.
        delegatesManager.onBindViewHolder(items, position, holder, null)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        delegatesManager.onBindViewHolder(items, position, holder, payloads)
    }

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(items, position)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        delegatesManager.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return delegatesManager.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        delegatesManager.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        delegatesManager.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount() = items?.size ?: 0

    // end region
}
