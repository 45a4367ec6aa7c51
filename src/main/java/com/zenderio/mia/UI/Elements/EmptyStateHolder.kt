/*
 * A placeholder view that shows an icon and a message when a screen has no content, with optional
 * pull-to-refresh. The icon and text can come from XML attributes or from the setters. show() and
 * hide() control visibility. The pull-to-refresh layout and its dummy list are turned on or
 * cleared together by enablePullToRefresh and disablePullToRefresh.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseRelativeHolder
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.squareup.picasso.Picasso

class EmptyStateHolder(context: Context, attrs: AttributeSet?) : BaseRelativeHolder(context, attrs) {

    init {

        setView(R.layout.element_empty_state)

        attrs?.let {

            val styledAttrs = context.obtainStyledAttributes(it, R.styleable.EmptyStateHolder, 0, 0)

            setIcon(styledAttrs.getDrawable(R.styleable.EmptyStateHolder_emptyStateIcon))
            setText(styledAttrs.getString(R.styleable.EmptyStateHolder_emptyStateText))

            // The TypedArray must be recycled after reading; nothing may read styledAttrs after
            // this.
            styledAttrs.recycle()
        }

        // Refresh starts off until show() receives a callback.
        disablePullToRefresh()
    }

    fun setIcon(icon: Drawable?) {

        findViewById<ImageView>(R.id.ivEmptyState).setImageDrawable(icon)
    }

    fun setIcon(icon: Int) {

        findViewById<ImageView>(R.id.ivEmptyState).setImageResource(icon)
    }

    fun setIcon(url: String?) {

        // Only loads when valid(url) passes; otherwise the icon already shown is kept.
        if (valid (url)) {
            Picasso.get().load(url).into(findViewById<ImageView>(R.id.ivEmptyState))
        }
    }

    fun setText(text: Int) {

        findViewById<TextView>(R.id.tvEmptyState)?.setText(text)
    }

    fun setText(text: String?) {

        findViewById<TextView>(R.id.tvEmptyState)?.setText(text ?: "")
    }

    /**
     * Every call resets refresh state: a null callback turns pull-to-refresh off, a non-null one
     * replaces any earlier listener.
     */
    fun show(pullToRefresh: (() -> Unit)? = null) {

        visibility = View.VISIBLE

        pullToRefresh?.let {

            enablePullToRefresh(it)

        } ?: disablePullToRefresh()
    }

    fun hide() {

        visibility = View.GONE
        // Clearing refresh on hide means a hidden holder keeps no listener or spinner running.
        disablePullToRefresh()
    }

    fun disablePullToRefresh() {

        // Stops any spinner still running before the listener is removed.
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.setOnRefreshListener(null)
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvDummyList)?.adapter = null
    }

    fun enablePullToRefresh(pullToRefresh: (() -> Unit)?) {

        // The dummy list gets an adapter holding one blank item. disablePullToRefresh sets it back
        // to null.
        findViewById<RecyclerView>(R.id.rvDummyList)?.adapter = ToolkitDelegationAdapter(mutableListOf(object  : ItemViewType {}))
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.pullToRefreshEmptyState)?.setOnRefreshListener { pullToRefresh?.invoke() }
    }

    val isVisible get() =  visibility == View.VISIBLE
}
