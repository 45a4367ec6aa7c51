/*
 * A list row that inflates element_meal_menu_item and fills the title, description and price
 * fields from an ObjectModelMealMenuItem, with empty text for any null value.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.zenderio.mia.Models.ObjectModelMealMenuItem
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem

class MealMenuListItem
constructor(context: Context?,
            attributeSet: AttributeSet? = null) : RelativeListItem<ObjectModelMealMenuItem, MealMenuListItem, GlobalListItemListener<MealMenuListItem>>(context, attributeSet) {

  init {
    this.setView(R.layout.element_meal_menu_item)
  }

  override fun onDataReady(data: ObjectModelMealMenuItem) {
    findViewById<TextView>(R.id.tvMenuTitle).text =  data.title ?: ""
    findViewById<TextView>(R.id.tvMenuDescription).text =  data.description ?: ""
    // trim removes the joining space when a part is missing. For example, price "4.50" with a null
    // currency gives "4.50", and both null give "".
    findViewById<TextView>(R.id.tvMenuPrice).text =  "${data.price ?: ""} ${data.currency ?: ""}".trim()
  }
}
