/*
 * Shows one article in a parallax layout: a full-screen header image over the content, a progress
 * bar that tracks reading, and a comment input that appears near the comments. setHeaderImageState
 * starts one of two paths. With no image, the app bar is animated shut. With an image, Picasso
 * loads it into this fragment, and onBitmapLoaded works out mZoomFactor from the bitmap and screen
 * aspect ratios. setCustomView, which needs a created view, then adds scroll and app-bar offset
 * listeners. These keep the progress bar in step and shrink the header image from mZoomFactor as
 * the bar collapses.
 */
package com.zenderio.mia.UI.Fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelArticle
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelImage
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.Models.ObjectModelMedia
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ArticleContentHolder
import com.zenderio.mia.UI.Elements.CommentsInputHolder
import com.zenderio.mia.UI.Elements.MainToolbar
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.screenWidthPixels
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlin.math.abs
import kotlin.math.max

/**
 * Serves as its own Picasso Target, so the load started in setHeaderImageState ends in
 * onBitmapLoaded. It also implements the pager listener interface by relaying each callback.
 */
open class ArticleGlobalFragment : GlobalFragment(), Target, Listeners.OnArticlePagerFragmentListener {
    /**
     * The offset listener reads mainImage from here. When it is null, the title stays shown and
     * the header zoom is skipped.
     */
    protected var mArticleData: ObjectModelArticle? = null
    /**
     * Only its ID is read here, as part of the log tags, and it prints as "null" when the item is
     * unset.
     */
    protected var mArticleListItem: ObjectModelArticleListItem? = null
    protected var mManager: FragmentManager? = null
    var mArticlePage: Listeners.IActivityPage? = null
    var articleSelected: Boolean = false
    var postponeResume: Boolean = false
    var mArticlePagerFragmentListener: Listeners.OnArticlePagerFragmentListener? = null
    /**
     * Starts at 0 and is set only by onBitmapLoaded. The offset listener applies it as the header
     * scale at full expansion and caps the collapsing zoom at it.
     */
    var mZoomFactor = 0f
        private set
    /**
     * Width and height of the last loaded bitmap. It is null until a bitmap loads, unless the
     * offset listener first fills it with (0, 0).
     */
    var mBitmapDimens: PointF? = null

    /**
     * This method and the five after it pass their arguments to mArticlePagerFragmentListener
     * unchanged, and do nothing while that listener is null.
     */
    override fun onListItemClick(holder: ArticleContentHolder?) {
        mArticlePagerFragmentListener?.onListItemClick(holder)
    }

    override fun onFragmentResume(toolbar: Toolbar) {
        mArticlePagerFragmentListener?.onFragmentResume(toolbar)
    }

    override fun onCommentUserClicked(commentUser: ObjectModelUserProfile) {
        mArticlePagerFragmentListener?.onCommentUserClicked(commentUser)
    }

    override fun onEnlargeImageClicked(images: List<ObjectModelImageContainer>, selectedImage: Int) {
        mArticlePagerFragmentListener?.onEnlargeImageClicked(images, selectedImage)
    }

    override fun onDeeplinkItemClicked(html: ObjectModelArticleHtml) {
        mArticlePagerFragmentListener?.onDeeplinkItemClicked(html)
    }

    override fun onMediaItemClicked(data: ObjectModelMedia) {
        mArticlePagerFragmentListener?.onMediaItemClicked(data)
    }

    /**
     * Hands out the child fragment manager, so fragments shown through the pager interface are
     * nested inside this fragment.
     */
    override fun getSupportFragmentManager(): FragmentManager {
        return childFragmentManager
    }

    /**
     * Throws through requireView when called before the view is created or after it is destroyed.
     */
    override fun getCommentInput(): CommentsInputHolder {
        return requireView().findViewById(R.id.commentInputHolder)
    }

    /**
     * setView inflates fragment_parallax_scroll, the layout that holds every view id this class
     * looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log("PARALLAX" + mArticleListItem?.ID, "onCreateView")
        return setView(R.layout.fragment_parallax_scroll, inflater, container)
    }

    override fun onResume() {
        super.onResume()

        LogUtil.log("PARALLAX" + mArticleListItem?.ID, "onResume")
    }

    /**
     * With no image, the app bar is animated shut. The title is made fully opaque with dark text
     * and a dark back icon, since no picture sits behind the toolbar. With an image, the load only
     * starts here, and scaling happens later in onBitmapLoaded. Meanwhile the app bar is given the
     * full screen height so the header fills the screen.
     */
    protected fun setHeaderImageState(mainImage: ObjectModelImage?) {
        if (mainImage == null) {
            animateToolbarOffset()
            view?.findViewById<TextView>(R.id.toolbar_title)?.alpha = 1f
            view?.findViewById<TextView>(R.id.toolbar_title)?.setTextColor(
                resources.getColor(
                    R.color.textColorDark
                )
            )
            val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.icon_back_mtrl_dark)
            view?.findViewById<MainToolbar>(R.id.toolbar)?.navigationIcon = drawable
        } else {
            Picasso.get().load(mainImage.imageUri).into(this)

            val layoutParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.height = screenHeightPixels
            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.layoutParams = layoutParams
        }

    }

    /**
     * Slides the app bar behaviour's offset from 0 to minus the gap between the scroll range and
     * the toolbar height, over 300 ms. For example, a range of 900 and a toolbar of 150 ends at
     * -750. Nothing happens unless the behaviour is an AppBarLayout.Behavior.
     */
    private fun animateToolbarOffset() {
        val params = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as CoordinatorLayout.LayoutParams
        val appBarLayoutBehaviour = params.behavior as? AppBarLayout.Behavior
        appBarLayoutBehaviour?.let {
            // Created with no values; setIntValues below supplies the range before start is
            // called.
            val animator = ValueAnimator.ofInt()
            animator.interpolator = DecelerateInterpolator()
            // Each frame moves the offset and requests layout, since changing topAndBottomOffset
            // alone does not re-lay out the app bar.
            animator.addUpdateListener { valueAnimator ->
                it.topAndBottomOffset = valueAnimator.animatedValue as? Int ?: 0
                view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.requestLayout()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                // Once the bar is shut, the header image's container is hidden and the app bar
                // returns to wrap-content height, so no empty header space remains.
                override fun onAnimationEnd(animation: Animator) {
                    (view?.findViewById<ImageView>(R.id.headerImage)?.parent as? View)?.visibility =
                        View.GONE
                    val layoutParams = CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.WRAP_CONTENT
                    )
                    view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.layoutParams = layoutParams
                }
            })
            animator.setIntValues(
                0, -abs(
                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange -
                            requireView().findViewById<MainToolbar>(R.id.toolbar).height
                )
            )
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * Shows the input only when the article's comment header is visible and the settings report
     * the comments feature. A missing view or null settings data gives GONE.
     */
    fun commentInputUpdate() {
        if (view?.findViewById<ArticleContentHolder>(R.id.articleContent)?.isCommentHeaderVisible() == true
            && AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.COMMENTS) == true
        )
            view?.findViewById<CommentsInputHolder>(R.id.commentInputHolder)?.visibility = View.VISIBLE
        else
            view?.findViewById<CommentsInputHolder>(R.id.commentInputHolder)?.visibility = View.GONE
    }

    /**
     * Scroll range is content height minus screen height plus app bar scroll range, clamped at 0.
     * For example, content 3000, screen 2000 and range 900 give a maximum of 1900.
     */
    protected fun setCustomView() {
        var scrollRange = requireView().findViewById<ArticleContentHolder>(R.id.articleContent).height - screenHeightPixels +
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange
        if (scrollRange < 0)
            scrollRange = 0
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = scrollRange
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE


        // Recomputes the maximum on every scroll, so the bar follows later changes in content
        // height. Progress is scrollY plus the full app bar range. For example, scrollY 500 with
        // range 900 gives 1400 of 1900.
        requireView().findViewById<NestedScrollView>(R.id.scroll)?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            var scrollRange =
                requireView().findViewById<ArticleContentHolder>(R.id.articleContent).height - screenHeightPixels +
                        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange
            if (scrollRange < 0)
                scrollRange = 0
            requireView().findViewById<ProgressBar>(R.id.progressBar).max = scrollRange
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress =
                    scrollY + requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange

            commentInputUpdate()
        }

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            private var state: State? = null
            // True while the white back icon and title are in place. It makes each colour swap run
            // once per threshold crossing instead of on every offset event.
            private var changed = true

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Ignores offset events that arrive before isViewReady is set.
                if (!isViewReady) return
                commentInputUpdate()

                val view = requireView().findViewById<ArticleContentHolder>(R.id.articleContent)
                view?.let {
                    var scrollRange = it.height - screenHeightPixels + appBarLayout.totalScrollRange
                    if (scrollRange < 0)
                        scrollRange = 0
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.max = scrollRange



                    // An offset of 0 means fully expanded. The header goes back to its full zoom,
                    // and progress resets to 0.
                    if (verticalOffset == 0) {
                        state = State.EXPANDED
                        ViewCompat.setScaleX(requireView().findViewById<ImageView>(R.id.headerImage), mZoomFactor)
                        ViewCompat.setScaleY(requireView().findViewById<ImageView>(R.id.headerImage), mZoomFactor)
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = 0
                    } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                        state = State.COLLAPSED
                    } else {
                        // Between the two, progress counts both the app bar offset and the scroll
                        // position, matching the scroll listener's formula.
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress =
                                abs(verticalOffset) + requireView().findViewById<NestedScrollView>(R.id.scroll).scrollY
                        // Switches to dark styling once the visible collapsing height falls below
                        // twice its minimum height. For example, height 1000, minimum 150 and
                        // offset -720 leave 280, which is under 300.
                        if (requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).height + verticalOffset < 2 * ViewCompat.getMinimumHeight(
                                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                            )
                        ) {
                            if (changed) {
                                val drawable =
                                    ContextCompat.getDrawable(applicationContext, R.drawable.icon_back_mtrl_dark)
                                requireView().findViewById<MainToolbar>(R.id.toolbar).navigationIcon = drawable
                                requireView().findViewById<TextView>(R.id.toolbar_title)
                                    .setTextColor(resources.getColor(R.color.textColorDark))
                                changed = !changed
                            }
                        } else if (!changed) {
                            val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.icon_back_mtrl_white)
                            requireView().findViewById<MainToolbar>(R.id.toolbar).navigationIcon = drawable
                            requireView().findViewById<TextView>(R.id.toolbar_title)
                                .setTextColor(resources.getColor(R.color.textColorWhite))
                            changed = !changed
                        }

                        // Past half the scroll range, or when there is no main image, the title
                        // fades in over 50 ms. Otherwise it fades out and the header is rescaled.
                        if (abs(verticalOffset) > appBarLayout.totalScrollRange / 2 || mArticleData?.mainImage == null) {
                            requireView().findViewById<TextView>(R.id.toolbar_title).animate()
                                .setDuration(50).alpha(1F)

                        } else {
                            requireView().findViewById<TextView>(R.id.toolbar_title).animate().setDuration(50)
                                .alpha(0F)

                            // A zero placeholder lets the ratio below be computed before any
                            // bitmap has loaded.
                            if (mBitmapDimens == null)
                                mBitmapDimens = PointF(0f, 0f)

                            // This ratio is measured against half the app bar scroll range rather
                            // than the screen height. Until a bitmap arrives, mBitmapDimens is (0,
                            // 0), so bitmapRatio is 0 and maxZoom below becomes Infinity.
                            val bitmapRatio: Float = (mBitmapDimens?.x ?: 0f) / (mBitmapDimens?.y ?: 1f)
                            // For example, a screen 1080 wide with a range of 900 gives 1080 / 450
                            // = 2.4.
                            val headerRatio =
                                screenWidthPixels.toFloat() / (appBarLayout.totalScrollRange / 2).toFloat()

                            // maxZoom is always the larger ratio over the smaller, so it is at
                            // least 1. A bitmap ratio of 1.5 against a header ratio of 2.4 gives
                            // 1.6.
                            var maxZoom = 1f
                            if (bitmapRatio > headerRatio)
                                maxZoom = bitmapRatio / headerRatio
                            else if (headerRatio > bitmapRatio)
                                maxZoom = headerRatio / bitmapRatio

                            // Shrink the header zoom linearly over the first half of the collapse
                            var rate =
                                max((mZoomFactor - maxZoom) / (appBarLayout.totalScrollRange.toFloat() / 2f), 0f)

                            // The zoom only ever falls from mZoomFactor, to maxZoom at half the
                            // collapse, and the clamp below caps it there. When maxZoom is greater
                            // than mZoomFactor the rate is 0 and the zoom stays at mZoomFactor.
                            var zoom = mZoomFactor - (rate * abs(verticalOffset))
                            if (zoom > mZoomFactor)
                                zoom = mZoomFactor

                            // Worked example: mZoomFactor 3.2, maxZoom 1.6 and range 900 give a
                            // rate of 1.6 / 450. At offset -225 the zoom is 3.2 - 0.8 = 2.4.
                            ViewCompat.setScaleX(requireView().findViewById<ImageView>(R.id.headerImage), zoom)
                            ViewCompat.setScaleY(requireView().findViewById<ImageView>(R.id.headerImage), zoom)

                            state = State.IDLE
                        }
                    }
                }

            }
        })
    }

    /**
     * Returns early when the header view is gone, so a load that ends after the view is destroyed
     * changes nothing.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
        if (view?.findViewById<ImageView>(R.id.headerImage) == null)
            return
        LogUtil.log("Loaded Picasso from", from.name)
        view?.findViewById<ImageView>(R.id.headerImage)?.setImageBitmap(bitmap)

        // Zoom so the bitmap covers the screen aspect ratio, with extra margin for portrait images
        mBitmapDimens = PointF((bitmap?.width ?: 0).toFloat(), (bitmap?.height ?: 0).toFloat())
        // Example: a 1200x800 bitmap gives 1.5, and a 1080x2160 screen gives 0.5. The factor is
        // then 1.5 / 0.5 = 3, plus 0.2 for a landscape image, making 3.2. A null bitmap gives 0 /
        // 0, which is NaN. Both comparisons are then false, so the factor is 1 plus 0.2.
        val bitmapRatio: Float = (mBitmapDimens?.x ?: 0f) / (mBitmapDimens?.y ?: 0f)
        val screenRatio = screenWidthPixels.toFloat() / screenHeightPixels.toFloat()
        mZoomFactor = if (bitmapRatio > screenRatio)
            bitmapRatio / screenRatio
        else if (screenRatio > bitmapRatio)
            screenRatio / bitmapRatio
        else
            1F

        mZoomFactor += if ((mBitmapDimens?.y ?: 0f) > (mBitmapDimens?.x ?: 0f))
            0.4f
        else
            0.2f
        // The view was found above, so requireView does not throw here.
        ViewCompat.setScaleX(requireView().findViewById<ImageView>(R.id.headerImage), mZoomFactor)
        ViewCompat.setScaleY(requireView().findViewById<ImageView>(R.id.headerImage), mZoomFactor)
    }

    /**
     * A failed load leaves the header without a bitmap and mZoomFactor at its previous value,
     * which is 0 if nothing has loaded.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Positions the offset listener records: fully expanded, fully collapsed, or in between.
     */
    private enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
