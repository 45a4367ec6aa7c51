/*
 * Builds an article page by clearing the rootHolder layout and appending child views in a fixed
 * order: a title block, a date and place block, one view per content block, a likes and bookmark
 * bar, and a comments section if enabled. onDataReady starts the build only once. setData fills
 * mObjectModelArticle, mLikes and mComments, which the later click and comment handlers read, so
 * those handlers depend on setData having run first. Like and bookmark taps send network requests.
 * Their responses update the article model and the bar; bookmark responses also update a global
 * favorite count and post an EventBus event.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ArticleCountChange
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelArticle
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelCalendarTimePlace
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Models.ObjectModelFavorites
import com.zenderio.mia.Models.ObjectModelGallery
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.Models.ObjectModelLikes
import com.zenderio.mia.Models.TitleModel
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.UI.BaseClasses.LinearListItem
import com.zenderio.toolkit.kotlin.Utils.StackTraceHelper
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own social and comment listener: setData passes this instance to the likes bar and
 * the comments section, so their events come back to the overrides below.
 */
class ArticleContentHolder(context: Context?, attrs: AttributeSet?) : LinearListItem<ObjectModelArticle, ArticleContentHolder, Listeners.OnArticlePagerFragmentListener>(context, attrs),
                                                                      Listeners.OnArticleSocialClickListener,
                                                                      Listeners.OnEditCommentListener
{
    // Kept so the network callbacks can read the article ID and update liked, likes and favorited
    // on the same object the page was built from.
    lateinit var mObjectModelArticle: ObjectModelArticle
    // Both holders are recreated on every setData call; mComments is only assigned when the
    // comments branch in setData runs.
    lateinit var mLikes: LikesBookmarkHolder
    lateinit var mComments: CommentsHolder
    // Set once by onDataReady so repeated deliveries do not rebuild the page; a direct call to
    // setData skips this guard.
    var dataSet = false

    init
    {
        setView(R.layout.article_holder)

    }

    // Only the first delivered article is shown; later deliveries are ignored, even when they
    // carry different data.
    override fun onDataReady(data: ObjectModelArticle)
    {
        if(!dataSet)
        {
            dataSet = true
            setData(data)
        }
    }

    fun setData(articleData: ObjectModelArticle)
    {
        LogUtil.log(StackTraceHelper.getCurrentClassName(), StackTraceHelper.getCurrentMethodName())

        mObjectModelArticle = articleData
        // Clearing first means calling setData again replaces the page instead of appending a
        // second copy.
        findViewById<LinearLayout>(R.id.rootHolder)?.removeAllViews()

        // The title block is shown only when there is no valid main image
        if(articleData.mainImage?.validate() != true)
        {
            val mainTitleHolder = MainTitleHolder(context)
            val titleModel = TitleModel(articleData, true)
            mainTitleHolder.mData = titleModel
            findViewById<LinearLayout>(R.id.rootHolder)?.addView(mainTitleHolder)
        }

        // Both a location and a positive timestamp are required, so an article with dateTimestamp
        // 0 gets no date and place block.
        if(articleData.location != null && articleData.dateTimestamp > 0)
        {
            val calendarTimePlace = ObjectModelCalendarTimePlace(
                    articleData.titleBottom,
                    articleData.dateTimestamp,
                    articleData.location
                                                                )
            val holder = CalendarDatePlaceHolder(context)
            holder.setData(calendarTimePlace)
            findViewById<LinearLayout>(R.id.rootHolder).addView(holder)
        }

        if (valid(articleData.articleContent))
        {
            // Views are appended in list order, so the page follows the order of articleContent;
            // the index is used only by galleries.
            articleData.articleContent?.forEachIndexed{
                index, content ->  when(content.itemType) {

                Enums.ArticleItemType.ARTICLE_ITEM_GALLERY ->
                {
                    // Pruning happens in place before the check, so the validity test and the
                    // gallery holder see only images that passed validate().
                    validateGallery(content.gallery)
                    if(valid(content.gallery))
                    {
                        val galleryHolder = InnerGalleryHolder(context, mListener?.getSupportFragmentManager())
                        galleryHolder.setEnlargeImageClickedListener(mListener)
                        // The view id is the block's position in articleContent, which differs for
                        // every gallery on the page.
                        galleryHolder.setId(index)
                        galleryHolder.setData(ObjectModelGallery(content.titleText, content.gallery))

                        findViewById<LinearLayout>(R.id.rootHolder).addView(galleryHolder)
                    }
                }
                Enums.ArticleItemType.ARTICLE_ITEM_TEXT ->
                {
                    val textHolder = ArticleElementHolder(context)
                    textHolder.addElements(content, articleData.getCategoryColor())
                    findViewById<LinearLayout>(R.id.rootHolder).addView(textHolder)
                }
                Enums.ArticleItemType.ARTICLE_ITEM_DEEPLINK ->
                {
                    val item = ArticleDeeplinkItem(context)
                    item.setContent(content)
                    // A tap is forwarded only when the item holds data.
                    item.setOnClickListener {
                        item.data?.let { mListener?.onDeeplinkItemClicked(it)}
                    }
                    findViewById<LinearLayout>(R.id.rootHolder).addView(item)
                }
                Enums.ArticleItemType.ARTICLE_ITEM_POST_FILE ->
                {
                    // A file block without a media list adds no view.
                    content.mediaItems?.mediaList?.let {
                        // The trailing lambda is the per-media click callback, which forwards the
                        // tapped media to the listener.
                        val holder = ArticleMediaHolder(context)
                        {
                            media ->
                            mListener?.onMediaItemClicked(media)
                        }

                        holder.setContent(it, content.titleText)

                        findViewById<LinearLayout>(R.id.rootHolder).addView(holder)
                    }
                }
                else ->
                {
                }
                }
            }
        }

        // The bar always comes after the content blocks; a null comment count is shown as 0.
        mLikes = LikesBookmarkHolder(context)
        mLikes.setSocialClickListener(this)
        mLikes.setData(articleData.likes, articleData.commentsSize ?: 0)
        mLikes.setFavorited(mObjectModelArticle.favorited, mObjectModelArticle.getCategoryColor())
        mLikes.setLiked(mObjectModelArticle.liked, mObjectModelArticle.getCategoryColor())
        findViewById<LinearLayout>(R.id.rootHolder).addView(mLikes)


        // Comments appear only when the settings report the COMMENTS feature and the article has
        // an ID; otherwise mComments is not assigned here.
        if(AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.COMMENTS) == true)
        {
            if(articleData.ID != null)
            {
                mComments = CommentsHolder(context)
                mComments.mPostID = articleData.ID!!
                mComments.mClickedListener = this
                findViewById<LinearLayout>(R.id.rootHolder).addView(mComments)
            }
        }
    }

    // Reads mLikes, so it only works after setData has built the bar.
    fun isCommentHeaderVisible(): Boolean
    {
        return mLikes.isCommentHeaderVisible()
    }

    override fun onListItemClick(holder: CommentViewHolder?)
    {
        // Opens the comment's author through the listener; nothing happens when there is no
        // holder, data or author.
        holder?.mData?.author?.let { mListener?.onCommentUserClicked(it) }
    }

    override fun onCommentDeleted(holder: CommentViewHolder?) {

    }

    override fun onCommentAdded(comment: ObjectModelComment?)
    {
        // Passes a newly posted comment on to the comments section created in setData.
        mComments?.onCommentAdded(comment)
    }

    override fun commentInput(): CommentsInputHolder?
    {
        // The input view is supplied by the listener, and is null when no listener is attached.
        return mListener?.commentInput
    }

    // Drops invalid images from the list and returns how many remain
    private fun validateGallery(list: MutableList<ObjectModelImageContainer>?): Int
    {
        // Example: five images with two failing validate() leave three in the caller's list and
        // return 3, while a list that valid() rejects is left unchanged and gives 0.
        val done = if(valid(list))
        {
            list?.removeAll { !it.validate() }
            list?.size
        }
        else
        {
            0
        }
        return done ?: 0
    }

    // Only the likes and bookmarks buttons send requests, and each request needs a non-null
    // article ID; other buttons do nothing.
    override fun onArticleSocialClick(button: Enums.ArticleSocialButtons)
    {
        if(button == Enums.ArticleSocialButtons.BUTTON_LIKES)
        {
            if(mObjectModelArticle.ID != null)
            {
                val likeCall = Network.API.postLike(mObjectModelArticle.ID!!)
                likeCall.enqueue(object: Callback<BackendResponse<ObjectModelLikes>> {
                    override fun onFailure(call: Call<BackendResponse<ObjectModelLikes>>?, t: Throwable?)
                    {
                        LogUtil.log("LIKE ARTICLE", "Error: ${t?.message}")
                    }

                    override fun onResponse(call: Call<BackendResponse<ObjectModelLikes>>?,response: Response<BackendResponse<ObjectModelLikes>>?
                    )
                    {
                        // The server's returned flag decides the new state; the local like count
                        // moves by one only when that state changes, so a tap that the backend
                        // ignores leaves the count untouched.
                        response?.body()?.data?.liked?.let {
                            // Example: liked false with likes 10, and the server returns true,
                            // gives liked true with 11; if the server returns false instead,
                            // nothing changes and the count stays 10.
                            val changed = it != mObjectModelArticle.liked
                            mObjectModelArticle.liked = it
                            if(changed && it)
                            {
                                mObjectModelArticle.likes++
                            }
                            else if(changed)
                            {
                                mObjectModelArticle.likes--
                            }

                            mLikes.setLiked(it, mObjectModelArticle.getCategoryColor())
                            mLikes.setLikes(mObjectModelArticle.likes)
                        }

                        // Logs false when the response has no body or no flag.
                        LogUtil.log("LIKE ARTICLE", "Liked: ${response?.body()?.data?.liked ?: false}")
                    }
                })
            }
        } else if(button == Enums.ArticleSocialButtons.BUTTON_BOOKMARKS)
        {
            if(mObjectModelArticle.ID != null)
            {
                val favoriteCall  = Network.API.postFavorite(mObjectModelArticle.ID!!)
                favoriteCall.enqueue(object : Callback<BackendResponse<ObjectModelFavorites>>
                {
                    override fun onFailure(call: Call<BackendResponse<ObjectModelFavorites>>?, t: Throwable?)
                    {
                        LogUtil.log("FAVORITED ARTICLE", "Error: ${t?.message}")
                    }

                    override fun onResponse(call: Call<BackendResponse<ObjectModelFavorites>>?, response: Response<BackendResponse<ObjectModelFavorites>>?)
                    {
                        // Nothing changes unless the server returns a favorited flag, and then
                        // that flag becomes the new state.
                        response?.body()?.data?.favorited?.let {

                            // The app-wide favorite count moves by one on every response, based
                            // only on the returned flag, not on whether the state changed.
                            if(it)
                            {
                                // When settingsData is null, the global count is not touched, but
                                // the event and the bar are still updated.
                                AppClass.settingsData?.let{ it.favoriteCount = it.favoriteCount.inc() }
                            }
                            else
                            {
                                AppClass.settingsData?.let{ it.favoriteCount = it.favoriteCount.dec() }
                            }

                            // Subscribers to ArticleCountChange receive the article as a list item
                            // with its new favorite state.
                            EventBus.getDefault().post(ArticleCountChange(Enums.ModuleFeaturesType.FAVORITES, ObjectModelArticleListItem(mObjectModelArticle), it))
                            mObjectModelArticle.favorited = it
                            mLikes.setFavorited(it, mObjectModelArticle.getCategoryColor())
                        }
                        // Logs false when the response has no body or no flag.
                        LogUtil.log("FAVORITED ARTICLE", "Liked: ${response?.body()?.data?.favorited == true}")
                    }

                })
            }
        }
    }
}
