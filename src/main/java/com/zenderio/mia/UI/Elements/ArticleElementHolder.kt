/*
 * Wraps one article HTML item in a container that has a top and a bottom divider. addElements
 * builds an ArticleTextHolder, appends it to the inner container and then picks the background and
 * divider colours. The background setters are overridden, so colours land on the inner container
 * and not on this view.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.Color
import android.view.View
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.R
import kotlinx.android.synthetic.main.article_elements_holder.view.*

class ArticleElementHolder(internal var context: Context) : GlobalElementHolder(context) {

    init {
        setView(R.layout.article_elements_holder)
    }

    fun setDividerTopVisible(visible: Boolean) {
        dividerTop.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDividerBottomVisible(visible: Boolean) {
        dividerBottom.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Each call appends one more text holder, while the colours and divider visibility are set
    // again each time, so the last item decides them.
    fun addElements(htmlItem: ObjectModelArticleHtml, defaultColor: Int) {
        val elementHolder = ArticleTextHolder(context)

        elementHolder.setArticleTextModel(htmlItem, defaultColor)
        articleElementsHolder.addView(elementHolder)

        // A coloured item whose colour equals defaultColor gets white dividers, so they stay
        // visible against a background of the same colour; in every other case the dividers use
        // defaultColor.
        if (htmlItem.isWithColor) {
            setBackgroundColor(htmlItem.color)
            if (htmlItem.color == defaultColor) setDividerColor(Color.WHITE)
            else setDividerColor(defaultColor)
        } else setDividerColor(defaultColor)

        // After an item is added, only the bottom divider shows until a caller changes it.
        setDividerBottomVisible(true)
        setDividerTopVisible(false)
    }

    // This is also what addElements reaches, so the divider views keep their own colour.
    override fun setBackgroundColor(color: Int) {
        articleElementsHolder.setBackgroundColor(color)
    }

    override fun setBackgroundResource(resId: Int) {
        articleElementsHolder.setBackgroundResource(resId)
    }

    // Both dividers always share one colour.
    fun setDividerColor(color: Int) {
        dividerBottom.setBackgroundColor(color)
        dividerTop.setBackgroundColor(color)
    }
}
