package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.R
import com.zenderio.mia.Utils.isColorBright

class ArticleTextHolder(
    context: Context,
    attrs: AttributeSet? = null
) : GlobalElementHolder(context, attrs) {

    init{
        setView(R.layout.element_textview_plain)
    }

    /**
     * Resets all views to the web-view-only state first, so a holder reused for another item never
     * keeps the previous item's visibility.
     */
    fun setArticleTextModel(htmlItem: ObjectModelArticleHtml, position: Int) {
        findViewById<TextView>(R.id.tvArticleElementText)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvArticleElementTitle)?.visibility = View.GONE
        findViewById<WebViewHolder>(R.id.webView)?.visibility = View.VISIBLE

        // Gallery items have nothing to render here, so even the web view stays hidden.
        if(htmlItem.itemType == Enums.ArticleItemType.ARTICLE_ITEM_GALLERY){
            findViewById<WebViewHolder>(R.id.webView)?.visibility = View.GONE
            return
        }

        // On a dark item color the text is wrapped in a white font tag. Only the loaded copy is
        // wrapped, so htmlItem keeps its text however often it is bound.
        val htmlText = if (htmlItem.isWithColor && !htmlItem.color.isColorBright()) {
            "<font color='white'>${htmlItem.htmlText}</font>"
        } else htmlItem.htmlText
        findViewById<WebViewHolder>(R.id.webView).setLinkColorContrast(htmlItem.backgroundColor(), position)
        findViewById<WebViewHolder>(R.id.webView)?.loadData(htmlText)
    }
}
