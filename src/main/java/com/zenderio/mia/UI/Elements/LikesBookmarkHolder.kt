/*
 * Shows an article's like and comment counters and a bookmark button, and forwards taps on them as
 * ArticleSocialButtons values to one OnArticleSocialClickListener. Construction inflates the
 * layout and, in setLayout, hides the counter rows for features the settings disable and wires the
 * click handlers. Callers then push state in through setData, setLiked and setFavorited, which
 * only update the text and tint colours. The listener can be set at any time, because each click
 * reads it when it fires.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.ArticleSocialButtons
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners.OnAnimationEndListener
import com.zenderio.mia.Utils.Listeners.OnArticleSocialClickListener
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseRelativeHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels
import kotlinx.android.synthetic.main.element_likes_bookmark.view.*

class LikesBookmarkHolder(context: Context) : BaseRelativeHolder(context) {

    // Holds the last count after negative values were clamped to zero; only code in the same
    // module can change it.
    var commentCount: Int = 0
        internal set
    var likesCount: Int = 0
        internal set
    private var mLiked: Boolean = false

    var mSocialClickListener: OnArticleSocialClickListener? = null

    init {
        setView(R.layout.element_likes_bookmark)

        setLayout()
    }

    // When AppClass.settingsData is null, both counter rows and the comment header stay visible.
    private fun setLayout() {
        // The row containing each counter is hidden when its feature is disabled in the settings.
        if ((AppClass.settingsData != null && !AppClass.settingsData!!.isFeatureAvailable(ModuleFeaturesType.COMMENTS))) {
            (tvComments?.parent as View).visibility = View.GONE
            commentHeader.visibility = View.GONE
        } else {
            (tvComments?.parent as View).visibility = View.VISIBLE
            commentHeader.visibility = View.VISIBLE
        }

        if ((AppClass.settingsData != null && !AppClass.settingsData!!.isFeatureAvailable(ModuleFeaturesType.LIKES))) {
            (tvLikes?.parent as View).visibility = View.GONE
        } else {
            (tvLikes?.parent as View).visibility = View.VISIBLE
        }
        // Bookmark and like taps wait for the shrink animation to finish before notifying the
        // listener, while a comments tap notifies it at once with no animation.
        buttonBookmark?.setOnClickListener { v ->
            LogUtil.log("BOOKMARK", "CLICKED")

            loadClickAnimation(v) { mSocialClickListener?.onArticleSocialClick(ArticleSocialButtons.BUTTON_BOOKMARKS) }
        }

        (tvLikes?.parent as? View)?.setOnClickListener { v ->
            LogUtil.log("LIKES", "CLICKED")

            loadClickAnimation(v) { mSocialClickListener?.onArticleSocialClick(ArticleSocialButtons.BUTTON_LIKES) }
        }

        (tvComments?.parent as? View)?.setOnClickListener { mSocialClickListener?.onArticleSocialClick(ArticleSocialButtons.BUTTON_COMMENTS) }
    }


    private fun setComments(count: Int) {
        // A negative input such as -3 becomes 0, which then takes the plural string.
        commentCount = if (count < 0) 0 else count
        // Only a count of exactly 1 takes the singular resource; 0 and every other count take the
        // plural one, with the number passed as the format argument.
        tvComments?.text = resources.getString(
                if (commentCount == 1) R.string.article_comments_header_commentCount_singular
                else R.string.article_comments_header_commentCount_plural,
                commentCount)
    }

    fun setLikes(count: Int) {
        likesCount = if (count < 0) 0 else count

        tvLikes.text = resources.getString(
                if (likesCount == 1) R.string.article_comments_header_likeCount_singular
                else R.string.article_comments_header_likeCount_plural,
                likesCount)
    }

    fun setData(likes: Int, comments: Int) {
        setLikes(likes)
        setComments(comments)
    }

    // Unfavorited always uses the fixed black colour, so the accent colour only matters when
    // favorited is true.
    fun setFavorited(favorited: Boolean, accentColor: Int) {
        if (!favorited) {
            buttonBookmark?.setButtonTextColor(GlobalParameters.COLOR_BLACK)
        } else {
            buttonBookmark?.setButtonTextColor(accentColor)
        }
    }

    fun setLiked(liked: Boolean, accentColor: Int) {
        this.mLiked = liked
        // The tint goes on the like icon as a colour filter: the accent colour when liked,
        // otherwise the backgroundDark resource colour.
        val color: Int = if (liked) accentColor else resources.getColor(R.color.backgroundDark)
        ivLike?.setColorFilter(color)
    }

    fun setSocialClickListener(socialClickListener: OnArticleSocialClickListener) {
        mSocialClickListener = socialClickListener
    }

    // Tests whether the header's bottom edge lies above the screen height. If commentHeader is
    // null, the location stays at zero and the height counts as 0, so the result is true.
    fun isCommentHeaderVisible(): Boolean {
        val location = IntArray(2)
        commentHeader?.getLocationOnScreen(location)
        return (location[1] + (commentHeader?.height?:0) < screenHeightPixels)
    }

    // Runs the shrink_click animation on the tapped view and calls listener only from
    // onAnimationEnd, so a null listener just plays the animation.
    fun loadClickAnimation(v: View, listener: OnAnimationEndListener?) {
        val anim = AnimationUtils.loadAnimation(context, R.anim.shrink_click)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) { listener?.onAnimationEnd() }
        })
        v.startAnimation(anim)
    }
}
