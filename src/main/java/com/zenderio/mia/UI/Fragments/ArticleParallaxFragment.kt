/*
 * Shows one article inside a pager as a full-screen collapsing header above scrolling content. A
 * new instance gets its list item, fragment manager and pager listener through setters.
 * onViewCreated then draws a preview from the list item, and pageSelected starts the network fetch
 * the first time the page is chosen. When the response arrives, articleDataReady fills the content
 * at once and later hides the loading overlay, binds comments and hands the toolbar to the pager
 * listener. The inherited flags articleSelected, isLoading, isViewReady and postponeResume decide
 * which of these steps may run at a given moment.
 */
package com.zenderio.mia.UI.Fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelArticle
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ArticleContentHolder
import com.zenderio.mia.UI.Elements.CommentViewHolder
import com.zenderio.mia.UI.Elements.CommentsInputHolder
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.MainTitleHolder
import com.zenderio.mia.UI.Elements.MainToolbar
import com.zenderio.mia.Utils.Listeners.IActivityPage
import com.zenderio.mia.Utils.Listeners.OnArticlePagerFragmentListener
import com.zenderio.mia.Utils.Listeners.OnEditCommentListener
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleParallaxFragment : ArticleGlobalFragment() {

    companion object {
        /**
         * The values go into instance fields through the setters rather than an arguments Bundle,
         * and onSaveInstanceState writes only the article ID.
         */
        fun newInstance(articleListItem: ObjectModelArticleListItem?, fragmentManager: FragmentManager?, articlePagerListener: OnArticlePagerFragmentListener?): ArticleParallaxFragment {
            val fragment = ArticleParallaxFragment()
            fragment.setArticleListItem(articleListItem)
            fragment.setFragmentManager(fragmentManager)
            fragment.setArticlePagerFragmentListener(articlePagerListener)
            return fragment
        }
    }

    /**
     * The pager calls this when the page becomes current. The first call marks the page selected
     * and fetches the article. Later calls fetch nothing; when data is already held but the
     * content view is missing or not yet filled, they show the overlay and run articleDataReady
     * again.
     */
    fun pageSelected() {
        if (!articleSelected) {
            articleSelected = true
            loadArticle()
        } else {
            if (mArticleData != null) {
                val articleContent: ArticleContentHolder? = view?.findViewById<ArticleContentHolder>(R.id.articleContent)
                if (articleContent == null || !articleContent.dataSet) {
                    view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
                    articleDataReady()
                }
            }
        }
        // If the view does not exist yet, the toolbar handoff is recorded in postponeResume and
        // carried out at the end of onViewCreated.
        if (isViewReady) mArticlePagerFragmentListener?.onFragmentResume(view?.findViewById<MainToolbar>(R.id.toolbar)) else postponeResume = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained instance keeps the setter-supplied fields and the loaded data across
        // configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)

        // The list item is looked up again by its saved ID through mArticlePage, which onAttach
        // sets and the framework runs before onCreate. If mArticlePage is null, the item becomes
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey("article_id")) mArticleListItem = mArticlePage?.checkItem(savedInstanceState.getString("article_id"))

        LogUtil.log("PARALLAX" + mArticleListItem?.ID, "onCreate")
    }

    /**
     * A click on a comment passes its author, when present, to onCommentUserClicked. An added
     * comment is forwarded to the article content view, deletions do nothing, and no input holder
     * is supplied.
     */
    private val commentListener: OnEditCommentListener = object : OnEditCommentListener {

        override fun commentInput(): CommentsInputHolder? = null

        override fun onListItemClick(holder: CommentViewHolder?) {
            holder?.mData?.author?.let { onCommentUserClicked(it) }
        }

        override fun onCommentAdded(data: ObjectModelComment?) {
            val articleHolder: ArticleContentHolder? = view?.findViewById<ArticleContentHolder>(R.id.articleContent)
            articleHolder?.onCommentAdded(data)
        }

        override fun onCommentDeleted(holder: CommentViewHolder?) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A click listener makes the overlay consume touches
        requireView().findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.setOnClickListener {

        }

        // A list item with a valid main image gives the overlay the itemShade background;
        // otherwise the overlay stays transparent.
        val articleLoaded = mArticleListItem?.mainImage?.validate() == true
        if (articleLoaded) requireView().findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.setBackgroundResource(R.color.itemShade)
        else requireView().findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.setBackgroundResource(R.color.transparent)
        requireView().findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.setProgressColor(GlobalParameters.COLOR_WHITE)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        // The collapsing title gets fixed text drawn in a transparent expanded colour, so no title
        // shows while the header is expanded. toolbar_title carries the real text.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = "Title"
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setExpandedTitleColor(resources.getColor(android.R.color.transparent))
        requireView().findViewById<ArticleContentHolder?>(R.id.articleContent)?.mListener = this

        // The listener is attached only when AppClass.canComment is true, and articleDataReady
        // checks the same flag before binding the article ID.
        if (AppClass.canComment) requireView().findViewById<CommentsInputHolder?>(R.id.commentInputHolder)?.mClickedListener = commentListener

        displayArticlePreview()

        // This finishes a toolbar handoff that pageSelected put off because the view did not exist
        // yet.
        if (postponeResume) {
            postponeResume = false
            if (requireView().findViewById<MainToolbar?>(R.id.toolbar) != null) mArticlePagerFragmentListener?.onFragmentResume(requireView().findViewById(R.id.toolbar))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An activity that does not implement IActivityPage leaves mArticlePage unchanged.
        if (context is IActivityPage) mArticlePage = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the ID is stored, and onCreate resolves it back to a list item.
        outState.putString("article_id", mArticleListItem?.ID)
        super.onSaveInstanceState(outState)
    }

    private fun loadArticle() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
        isLoading = true
        // A missing list item ID is sent as an empty string. While isLoading is true,
        // displayArticle returns without touching the views.
        Network.API.getArticle(mArticleListItem?.ID ?: "", mDataPass?.notificationID).enqueue(object : Callback<BackendResponse<ObjectModelArticle>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelArticle>>, response: Response<BackendResponse<ObjectModelArticle>>) {
                // A response without a body, such as an HTTP error, sets the article data to null
                // and still runs articleDataReady.
                setArticle(response.body()?.data)
                isLoading = false
                articleDataReady()
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelArticle>>, t: Throwable) {
                // On failure isLoading stays true, and the overlay offers a retry. The retry calls
                // loadArticle, which shows the overlay and sends the request again.
                view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.showTryAgain(fun() {
                    loadArticle()
                })
            }
        })
    }

    /**
     * Fills the views at once through displayArticle. The block given to wait with 1000 finishes
     * setup later, and only if the view is still ready by then. The network response calls this,
     * and so does pageSelected when the content was never filled.
     */
    fun articleDataReady() {
        displayArticle()
        wait(1000, fun() {
            if (isViewReady) {
                if (AppClass.canComment) view?.findViewById<CommentsInputHolder>(R.id.commentInputHolder)?.setData(mArticleData?.ID)

                // Hide loading progress
                view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.hide()

                // Set preview header image state:
                setHeaderImageState(mArticleData?.mainImage)

                // Resume toolbar handling:
                mArticlePagerFragmentListener?.onFragmentResume(view?.findViewById<MainToolbar>(R.id.toolbar))
            }
        })
    }

    internal fun displayArticle() {
        // Returns early when there is no activity, a fetch is in progress, the header image is
        // absent (no view yet), or the page has not been selected.
        if (activity == null || isLoading || view?.findViewById<ImageView>(R.id.headerImage) == null || !articleSelected) return
        LogUtil.log("PARALLAX" + mArticleData?.ID, "Display Article")

        // Set this article as read
        config.articleRead(mArticleData?.ID)

        // Set main content header:
        if (mArticleData?.mainImage?.validate() == true) {
            // The title block is refilled from the full article only when it has a valid main
            // image; otherwise the values from displayArticlePreview remain.
            requireView().findViewById<TextView>(R.id.toolbar_title).alpha = 0f
            requireView().findViewById<TextView>(R.id.toolbar_title).setTextColor(resources.getColor(R.color.textColorWhite))

            requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setData(mArticleData?.titleTop, mArticleData?.titleBottom)
            requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setDividerColor(mArticleData?.getCategoryColor() ?: 0)
            requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setCalendarLayout(mArticleData?.dateDay, mArticleData?.dateMonth)
            requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setBottomTextMoreLines(true)
        }
        // Line breaks in the bottom title become spaces, so "Big\nNews" becomes "Big News".
        requireView().findViewById<TextView>(R.id.toolbar_title).text = mArticleData?.titleBottom?.replace("\n", " ")
        // The progress drawable is tinted by multiplying with the category colour, using 0 when
        // the colour is missing.
        requireView().findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(mArticleData?.getCategoryColor() ?: 0, PorterDuff.Mode.MULTIPLY)

        // Set article data:
        if (mArticleData != null) requireView().findViewById<ArticleContentHolder?>(R.id.articleContent)?.mData = mArticleData
        setCustomView()

        // Set article comments
        if (AppClass.settingsData?.isFeatureAvailable(ModuleFeaturesType.COMMENTS) == true) {
            // With comments available, the bottom padding equals the comment input height, so the
            // end of the content can scroll clear of the input. Otherwise the input is hidden and
            // the padding removed.
            requireView().findViewById<NestedScrollView?>(R.id.scroll)?.setPadding(0, 0, 0, applicationContext.resources.getDimensionPixelSize(R.dimen.commentInputHeight))
        } else {
            requireView().findViewById<CommentsInputHolder>(R.id.commentInputHolder).visibility = View.GONE
            requireView().findViewById<NestedScrollView?>(R.id.scroll)?.setPadding(0, 0, 0, 0)
        }

        // Track screen
        Analytics.trackArticleScreen(mArticleData?.categoryName, mArticleData?.titleBottom, mArticleData?.ID)
    }

    private fun displayArticlePreview() {
        // Runs from onViewCreated using only the list item, so the header and titles appear before
        // the full article arrives. Picasso delivers the header image to this fragment as its
        // target, with a white placeholder.
        if (activity == null || view?.findViewById<ImageView>(R.id.headerImage) == null) return
        LogUtil.log("PARALLAX" + mArticleListItem?.ID, "Display Article Preview")

        // Load header image:
        Picasso.get().load(mArticleListItem?.mainImage?.imageUri).placeholder(R.color.backgroundFullWhite).into(this)
        // The app bar takes the full screen height, so the header fills the screen until the
        // content is scrolled.
        val params = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, screenHeightPixels)
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = params

        // Set main content header:
        requireView().findViewById<TextView>(R.id.toolbar_title).alpha = 0f
        // The toolbar title starts invisible and white, matching what displayArticle sets for
        // articles with a main image.
        requireView().findViewById<TextView>(R.id.toolbar_title).setTextColor(resources.getColor(R.color.textColorWhite))

        requireView().findViewById<TextView>(R.id.toolbar_title).text = mArticleListItem?.titleBottom?.replace("\n", " ")
        requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setData(mArticleListItem?.titleTop, mArticleListItem?.titleBottom)
        requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setDividerColor(mArticleListItem?.categoryColor ?: 0)
        requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setCalendarLayout(mArticleListItem?.dateDay, mArticleListItem?.dateMonth)
        requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setBottomTextMoreLines(true)
        requireView().findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(mArticleListItem?.categoryColor ?: 0, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Called by newInstance before the fragment is attached.
     */
    fun setFragmentManager(fragmentManager: FragmentManager?) {
        mManager = fragmentManager
    }

    /**
     * The network response calls this before articleDataReady, and displayArticle reads the value.
     */
    fun setArticle(articleData: ObjectModelArticle?) {
        mArticleData = articleData
    }

    fun setArticleListItem(articleListItem: ObjectModelArticleListItem?) {
        mArticleListItem = articleListItem
    }

    fun setArticlePagerFragmentListener(articlePagerFragmentListener: OnArticlePagerFragmentListener?) {
        mArticlePagerFragmentListener = articlePagerFragmentListener
    }
}
