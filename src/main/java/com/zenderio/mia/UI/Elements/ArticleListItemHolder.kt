/*
 * Draws one article row in a list, always measured to the full screen width with a 16:9 height.
 * setData, reached through onDataReady, sets the category colour bar, the title, the unread badge
 * and either a background image or a solid category colour. While the row is attached to a window,
 * it is registered on the default EventBus, and each ArticleListScrollEvent moves the image
 * vertically by the row's y position to give a parallax effect. The image is scaled up once in
 * init, so it has room to move without showing gaps.
 */
package com.zenderio.mia.UI.Elements

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ArticleListScrollEvent
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.R
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.isColorBright
import com.zenderio.mia.Utils.screenHeightPixelsLazy
import com.zenderio.mia.Utils.screenWidthPixelsLazy
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem
import com.zenderio.toolkit.kotlin.onArticleListClickListener
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.element_article_listitem.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("ViewConstructor")
class ArticleListItemHolder(internal var mContext: Context?) :
        RelativeListItem<ObjectModelArticleListItem, ArticleListItemHolder, onArticleListClickListener<ArticleListItemHolder>>(
                mContext
        ) {

    /**
     * This is the 16:9 row height; a 1080 px wide screen gives about 607.5.
     */
    private val itemHeight by lazy { (screenWidthPixelsLazy / 1.777777777).toFloat() }
    /**
     * The parallax range is a fifth of the row height, about 121.5 for the example above.
     */
    private val maxMove by lazy { itemHeight / 5 }
    /**
     * This reduces to (h + h/5) / h, so it is 1.2 for every screen width.
     */
    private val maxScale by lazy { (itemHeight + maxMove) / itemHeight }
    internal lateinit var mBackImageParent: View
    internal lateinit var mPicasso: Picasso

    init {
        setView(R.layout.element_article_listitem)

        inflateLayouts(mContext)
    }

    private fun inflateLayouts(context: Context?) {
        mPicasso = Picasso.get()

        // Scale the image up so it has room to move for the parallax effect
        ivImage.scaleX = maxScale
        ivImage.scaleY = maxScale
        // Assumes the image's parent is a View; its visibility later tells the scroll handler
        // whether the parallax applies.
        mBackImageParent = ivImage.parent as View

        setOnLongClickListener {
            mListener?.onListItemLongClick(this)
            // Returning true consumes the long press.
            true
        }
    }

    override fun onDataReady(data: ObjectModelArticleListItem) {
        setData(data)
    }

    fun setData(itemModel: ObjectModelArticleListItem) {

        // Quiz rows take the colour from the settings menu and fall back to the default colour
        // when the settings or the menu are missing; all other rows use the item's own colour.
        val colorModule =
                if (itemModel.categoryType == Enums.ModuleFeaturesType.QUIZ)
                        AppClass.settingsData?.getMenu(itemModel.categoryType)?.categoryColor
                                ?: GlobalParameters.COLOR_MIA_DEFAULT
                else itemModel.categoryColor

        verticalColorBar.setBackgroundColor(colorModule)

        // A null ID is looked up as "", and the badge is shown while the article is unread.
        val itemRead = config.isArticleRead(itemModel.ID ?: "")
        setNewBadgeVisible(!itemRead)

        val titleBox = findViewById<MainTitleHolder>(R.id.articleTitleBox)
        titleBox.setTitleTopText(itemModel.titleTop ?: "")
        titleBox.setTitleBottomText(itemModel.titleBottom ?: "")
        titleBox.setTextColor(GlobalParameters.COLOR_WHITE)
        titleBox.setDividerColor(colorModule)
        ivRightImage.visibility = View.GONE

        val img = itemModel.mainImage
        if (img != null && img.validate()) {
            mBackImageParent.visibility = View.VISIBLE
            // Clears any offset left by onArticleScroll, until the next scroll event moves the
            // image again.
            ivImage.setY(0f)
            // A transparent background lets the image show through; without an image the row is
            // filled with the category colour instead.
            this.setBackgroundColor(Color.TRANSPARENT)
            setNewBadgeColor(colorModule)
            // On a bright category badge the text is black, and otherwise it is white.
            if (colorModule.isColorBright()) vNewBadge.setTextColor(GlobalParameters.COLOR_BLACK)
            else vNewBadge.setTextColor(GlobalParameters.COLOR_WHITE)

            titleBox.setDividerColor(colorModule)
            mPicasso.load(itemModel.mainImage?.imageUri).fit().centerCrop().into(ivImage)
        } else {
            mBackImageParent.visibility = View.GONE
            this.setBackgroundColor(colorModule)
            setNewBadgeColor(GlobalParameters.COLOR_WHITE)
            // The badge is white here, so bright category colours switch to black text to stay
            // readable.
            if (colorModule.isColorBright()) vNewBadge.setTextColor(GlobalParameters.COLOR_BLACK)
            else vNewBadge.setTextColor(colorModule)

            titleBox.setDividerColor(GlobalParameters.COLOR_WHITE)
        }
    }

    /**
     * Badge backgrounds that are neither a shape nor a gradient drawable keep their colour
     * unchanged.
     */
    private fun setNewBadgeColor(color: Int) {
        (vNewBadge.background).let {
            when (it) {
                is ShapeDrawable -> {
                    it.paint.color = color
                }
                is GradientDrawable -> {
                    it.setColor(color)
                }
            }
        }
    }

    fun setNewBadgeVisible(visible: Boolean) {
        // INVISIBLE keeps the badge's space, so the layout does not shift when it is read.
        vNewBadge.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    @Subscribe
    fun onArticleScroll(event: ArticleListScrollEvent) {
        if (mBackImageParent.visibility == View.VISIBLE) {
            // A parent size of zero or less falls back to the screen height, which also avoids
            // dividing by zero.
            val parentSize = if (event.parentSize > 0) event.parentSize else screenHeightPixelsLazy
            // With a parent size of 2000 and a maxMove of 121.5, y=0 gives 60.75, y=1000 gives
            // about 30.4 and y=2000 gives 0.
            val ivy = (parentSize - y) / parentSize * (maxMove / 2f)
            ivImage.setY(ivy)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach means only rows in a window receive
        // scroll events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)

        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always full screen width with a 16:9 height
        val exactWidth = MeasureSpec.makeMeasureSpec(screenWidthPixelsLazy, MeasureSpec.EXACTLY)
        val exactHeight =
                MeasureSpec.makeMeasureSpec(
                        (screenWidthPixelsLazy / 1.7777777f).toInt(),
                        MeasureSpec.EXACTLY
                )
        super.onMeasure(exactWidth, exactHeight)
    }
}
