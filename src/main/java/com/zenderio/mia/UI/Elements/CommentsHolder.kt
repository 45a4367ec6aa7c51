/*
 * Shows the paged comment list for one post. Setting mPostID loads the next page. Each response
 * appends CommentViewHolder rows, takes the server's pagination, and hides the load-more control
 * once the last page is reached or a page comes back empty. This holder is the listener of every
 * row it creates: it removes deleted rows, puts added comments first, and forwards profile clicks
 * and commentInput lookups to mClickedListener.
 */
package com.zenderio.mia.UI.Elements

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Models.PaginationData
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseRelativeHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsHolder: BaseRelativeHolder, Listeners.OnEditCommentListener {

    /**
     * Replaced by the pagination of each response. Each request asks for currentPage + 1, with
     * null read as 0.
     */
    var paginationData = PaginationData(0,0,10,0,1)

    /**
     * While null, profile clicks are dropped and commentInput returns null, so rows cannot start
     * editing.
     */
    var mClickedListener: Listeners.OnEditCommentListener? = null
    /**
     * Every assignment, even a repeat or null, fires a request at once. paginationData is not
     * reset, so paging carries on from the current page.
     */
    var mPostID: String? = null
        set(value) {
            field = value
            loadMoreComments()
        }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setView(R.layout.comments_layout)
        // The animator has no target of its own; the transition applies it to each row being
        // removed. Scale and alpha go to 0, and pivotY goes to 0, so the row collapses toward its
        // top edge.
        val fadeOut = ObjectAnimator.ofPropertyValuesHolder(null as Any?,
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
            PropertyValuesHolder.ofFloat("pivotY", 0f))
        fadeOut.interpolator = LinearInterpolator()
        val layoutTransition = LayoutTransition()
        // Applies the duration to every transition type, not only the removal fade.
        layoutTransition.setDuration(300)
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, fadeOut);
        findViewById<LinearLayout>(R.id.commentHolder).layoutTransition = layoutTransition
        findViewById<MainButtonHolder>(R.id.bLoadMore)?.setOnClickListener {
            loadMoreComments()
        }
    }

    private fun loadMoreComments(){
        showProgress()
        // After a response with currentPage 2, the next tap asks for page 3. A null post ID is
        // sent as an empty string.
        Network.API.getComments(mPostID ?: "", (paginationData.currentPage ?: 0) + 1).enqueue(
            object : Callback<BackendResponse<List<ObjectModelComment>>> {
                override fun onResponse(
                    call: Call<BackendResponse<List<ObjectModelComment>>>,
                    response: Response<BackendResponse<List<ObjectModelComment>>>
                ) {
                    wait(200){
                        hideProgress()
                        response.body()?.data?.let { populateComments(it) }
                        // Pagination is stored before the check below, so the check sees the new
                        // page. If a response has no pagination, the old values stay and the same
                        // page is requested again.
                        response.body()?.metadata?.pagination?.let { paginationData = it }
                        // hide the load-more control on the last page or when nothing came back
                        if(paginationData.currentPage == paginationData.totalPages || !response.body()?.data.valid())
                            findViewById<RelativeLayout>(R.id.commentBottomControl)?.visibility = View.GONE
                    }
                }

                override fun onFailure(
                    call: Call<BackendResponse<List<ObjectModelComment>>>,
                    t: Throwable
                ) {
                    // paginationData is unchanged, so the next tap retries the same page.
                    hideProgress()
                }
            })
    }
    /**
     * Each comment gets this post's ID before its row is built, so a later delete from that row
     * can name the post. Rows are appended in list order.
     */
    fun populateComments(comments: List<ObjectModelComment>){
        comments.forEach { comment ->
            comment.mPostID = mPostID
            findViewById<LinearLayout>(R.id.commentHolder)?.addView(getCommentView(comment))
        }
    }

    /**
     * The listener is set before mData, so the row already has its listener when it is filled from
     * the data.
     */
    private fun getCommentView(comment: ObjectModelComment): View? {
        val holder = CommentViewHolder(context)
        holder.mListener = this
        holder.mData = comment
        return holder
    }

    override fun onListItemClick(holder: CommentViewHolder?) {
        mClickedListener?.onListItemClick(holder)
    }

    override fun onCommentDeleted(holder: CommentViewHolder?) {
        // The removal plays the fade-and-shrink set up in the constructor.
        if(holder != null) findViewById<LinearLayout>(R.id.commentHolder)?.removeView(holder)
    }

    override fun onCommentAdded(comment: ObjectModelComment?) {
        // Index 0 puts the new comment above all loaded ones.
        if(comment != null) findViewById<LinearLayout>(R.id.commentHolder)?.addView(getCommentView(comment), 0)
    }

    override fun commentInput(): CommentsInputHolder? = mClickedListener?.commentInput()

    fun showProgress(){
        findViewById<LinearLayout>(R.id.progressHolder)?.visibility = View.VISIBLE
        // INVISIBLE keeps the button's space, so the list does not shift while loading.
        findViewById<MainButtonHolder>(R.id.bLoadMore).visibility = View.INVISIBLE
    }
    fun hideProgress(){
        findViewById<LinearLayout>(R.id.progressHolder)?.visibility = View.GONE
        findViewById<MainButtonHolder>(R.id.bLoadMore).visibility = View.VISIBLE
    }

}
