/*
 * Renders one menu row for a content category: a colored side bar, the category's display name and
 * a badge counting articles added since the category was last opened. setData stores the category,
 * colors the bar and the badge, then calls setCounts, which compares the category's current
 * article count with a count stored through config. Clicking the row saves the current count as
 * seen and passes the category to the registered OnMenuItemClickListener. The listener can be set
 * before or after setData, because the click handler reads the field only when a click happens.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelCategory
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners.OnMenuItemClickListener
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.isColorBright
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import kotlinx.android.synthetic.main.element_menu_row.view.*

class MenuItemHolder(context: Context) : GlobalElementHolder (context) {

    // Read at click time rather than in setData, so it can be replaced at any moment; while it is
    // null a click only saves the count.
    internal var mMenuItemClickListener : OnMenuItemClickListener? = null
    // Category last passed to setData; setCounts and the click handler both read its ID and
    // articleCount, so setCounts only gives a meaningful badge after setData.
    var mMainMenuItemType: ObjectModelCategory? = null

    init {
        // Inflation has to happen in init, before setData, because setData reaches tvText, tvCount
        // and verticalColorBar through the synthetic accessors on this view.
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.element_menu_row, this, true)
    }

    fun setData(mainMenuItem: ObjectModelCategory?){
        mMainMenuItemType = mainMenuItem

        // A null category or a null color falls back to the default color, and a missing name
        // shows an empty label.
        val menuColor =  mainMenuItem?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
        tvText.text = mainMenuItem?.categoryDisplayName ?: ""
        verticalColorBar.setBackgroundColor(menuColor)
        setCountBadgeColor(menuColor)

        // The badge text color is picked against the badge fill: dark text on a bright category
        // color, white text otherwise.
        if (menuColor.isColorBright()){
            tvCount.setTextColor(applicationContext.resources.getColor(R.color.textColorDark))
        } else {
            tvCount.setTextColor(applicationContext.resources.getColor(R.color.textColorWhite))
        }

        setCounts()

        // Saving the current count as the seen count makes the next setCounts compute zero new
        // articles and hide the badge.
        setOnClickListener {
            config.setCategoryArticleCount(mMainMenuItemType?.ID, mMainMenuItemType?.articleCount ?: 0)
            mMenuItemClickListener?.onMenuItemClick(mMainMenuItemType)
        }
        // The label turns to the backgroundFullWhite color while pressed and back to black on
        // release or cancel; the event then goes to super.onTouchEvent, whose result is returned,
        // so normal press and click handling still runs.
        setOnTouchListener { _, motionEvent ->

            when(motionEvent.action){
                MotionEvent.ACTION_DOWN -> {
                    tvText.setTextColor(resources.getColor(R.color.backgroundFullWhite))
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    tvText.setTextColor(GlobalParameters.COLOR_BLACK)
                }
            }
            return@setOnTouchListener super.onTouchEvent(motionEvent)
        }
    }

    // A stored count of zero or less means there is no saved baseline yet, so the current count is
    // stored and no badge is shown. Otherwise the badge shows the current count minus the stored
    // count, capped at "9+": with 15 articles, 3 stored gives "9+", 12 stored gives "3", and 15
    // stored hides the badge.
    fun setCounts(){

        val catCount : Int = config.getCategoryArticleCount(mMainMenuItemType?.ID)

        if (catCount > 0){
            val articleCount = (mMainMenuItemType?.articleCount ?: 0) - config.getCategoryArticleCount(mMainMenuItemType?.ID)

            if (articleCount > 0){

                val newArticles = if (articleCount > 9) "9+"
                else "$articleCount"

                tvCount.visibility = View.VISIBLE
                tvCount.text = newArticles
            }
            else { tvCount.visibility = View.GONE } // There are no new articles in this category, don't show the badge
        } else {
            config.setCategoryArticleCount(mMainMenuItemType?.ID, mMainMenuItemType?.articleCount ?: 0 )
            tvCount.visibility = View.GONE
        }
    }

    /* This might be a deprecated method since menu items are specified by color and text only now */
    private fun setIcon(menuItem: ModuleFeaturesType?) {

        // UNKNOWN leaves the current image as it is, SURVEY and QUIZ share one icon, and every
        // type without its own case gets the article icon.
        menuItem?.let{
            when(menuItem) {
                ModuleFeaturesType.UNKNOWN -> {
                    /// NOT SUPPORTED
                }
                ModuleFeaturesType.VOUCHER -> {
                    ivMenuIcon.setImageResource(R.drawable.category_voucher_icon) }
                ModuleFeaturesType.CONTEST -> {
                    ivMenuIcon.setImageResource(R.drawable.category_contest_icon) }
                ModuleFeaturesType.SURVEY,
                ModuleFeaturesType.QUIZ -> {
                    ivMenuIcon.setImageResource(R.drawable.category_survey_icon) }
                ModuleFeaturesType.MOST_READ_ARTICLES ->{
                    ivMenuIcon.setImageResource(R.drawable.category_mostread_icon) }
                else -> { ivMenuIcon.setImageResource(R.drawable.category_article_icon) }
            }
        }
    }

    fun setOnMenuItemClickListener(menuItemClickListener: OnMenuItemClickListener?) {
        mMenuItemClickListener = menuItemClickListener
    }

    private fun setCountBadgeColor(color: Int) {
        // mutate gives this view its own drawable state, so recoloring the badge does not change
        // other views that use the same background resource; a background that is neither a
        // ShapeDrawable nor a GradientDrawable keeps its color.
        val drawable : Drawable = tvCount.background.mutate()
        if (drawable is ShapeDrawable) {
            drawable.paint.color = color
        } else if (drawable is GradientDrawable) {
            drawable.setColor(color)
        }
    }
}
