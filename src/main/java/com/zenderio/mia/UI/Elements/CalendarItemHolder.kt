/*
 * List item for a calendar entry showing day, month, description and an optional image that shifts
 * with list scrolling. While attached to a window it is registered on the default EventBus, and
 * each CalendarListScrollEvent moves the image vertically in proportion to the item's y in the
 * parent. The image is enlarged by maxScale in init, before any data arrives.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenderio.mia.Models.CalendarListScrollEvent
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem
import com.zenderio.toolkit.kotlin.Utils.extensions.getScreenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.getScreenWidthPixels
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CalendarItemHolder(
    context: Context?,
    attrs: AttributeSet? = null
) : RelativeListItem<ObjectModelArticleListItem, CalendarItemHolder, GlobalListItemListener<CalendarItemHolder>>(context, attrs) {
    /**
     * Half the screen width in pixels, used as the item height when deriving scale and shift.
     */
    private val itemHeight by lazy { (getScreenWidthPixels() / 2).toFloat() }
    /**
     * Adds an eighth of the screen height to the item height: on a 1080x1920 screen the item is
     * 540, 1920/8 is 240, and (540+240)/540 gives about 1.44.
     */
    private val maxScale by lazy { (itemHeight + getScreenHeightPixels() / 8) / (itemHeight) }
    /**
     * Shift applied at a ratio of 1, a fifth of the item height, e.g. 108 px for an item of 540.
     */
    private val maxMove by lazy { itemHeight / 5 }

    init{
        setView(R.layout.element_calendar_item)

        findViewById<ImageView>(R.id.ivImage).scaleX = maxScale
        findViewById<ImageView>(R.id.ivImage).scaleY = maxScale
    }

    override fun onDataReady(item: ObjectModelArticleListItem) {
        findViewById<TextView>(R.id.tvDateDay).text = item.dateDay
        findViewById<TextView>(R.id.tvDateMonth).text = item.dateMonth
        findViewById<TextView>(R.id.tvDescription).text = item.titleBottom

        // Without a valid image the image view is hidden and the item background is set to black.
        if(item.mainImage?.validate() == true){
            findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
            Picasso.get().load(item.mainImage?.imageUri).into(findViewById<ImageView>(R.id.ivImage))
        }else{
            findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
            setBackgroundColor(Color.BLACK)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the item as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    @Subscribe
    fun onArticleScroll(event: CalendarListScrollEvent) {
        if (findViewById<ImageView>(R.id.ivImage).visibility == View.VISIBLE) {
            // The item's y divided by the parent size, or by the screen height when the event
            // gives none; y 480 in a parent of 1920 gives 0.25 and moves the image 0.25 * 108 = 27
            // px.
            val ratio = y.div(if(event.parentSize > 0) event.parentSize else getScreenHeightPixels())
            findViewById<ImageView>(R.id.ivImage).y = ratio * maxMove
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attachment, so detached items receive no scroll events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
}
