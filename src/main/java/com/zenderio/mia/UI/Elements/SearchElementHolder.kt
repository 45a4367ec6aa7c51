/*
 * Binds one search result. The category key goes on top, the result text goes underneath with the
 * search term underlined in the category color, and the color strip and middle divider take that
 * color too. The text property writes straight into the bottom TextView. Because of that, text
 * must be set before setTextUnderline is called on the same view.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelSearch
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem
import com.zenderio.toolkit.kotlin.UI.elements.UnderlinedTextView

class SearchElementHolder(context: Context?, attrs: AttributeSet?=null) : RelativeListItem<ObjectModelSearch, SearchElementHolder, GlobalListItemListener<SearchElementHolder>>(context, attrs) {


    init {
        setView(R.layout.element_search_item)
    }

    override fun onDataReady(data: ObjectModelSearch) {
        // This changes the model itself: "Foo" becomes "Foo...". Text that already ends in "..."
        // is left alone, and null text stays null.
        if (data.text?.endsWith("...") == false)
            data.text = data.text + "..."
        // A missing category, or a category with no color, falls back to COLOR_MIA_DEFAULT for the
        // underline, strip and divider.
        val categoryColor = data.category?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
        findViewById<TextView?>(R.id.tvTitleTop)?.text = data.category?.categoryKey
        text = data.text
        findViewById<UnderlinedTextView?>(R.id.tvTitleBottom)?.setTextUnderline(data.searchTerm, categoryColor)
        findViewById<View?>(R.id.categoryColorView)?.setBackgroundColor(categoryColor)
        findViewById<View?>(R.id.dividerMiddle)?.setBackgroundColor(categoryColor)
    }


    /**
     * Has a custom setter so that each assignment also updates tvTitleBottom; null is shown as "".
     */
    var text: String? = null
        set(value) {
            field = value
            findViewById<TextView?>(R.id.tvTitleBottom)?.text = value ?: ""
        }
}
