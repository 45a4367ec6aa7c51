/*
 * A list row that inflates element_meal_menu_header and, when data arrives, shows the model's
 * title, or an empty string when the title is null.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.zenderio.mia.Models.ObjectModelMealMenuHeader
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem

class MealMenuHeader
constructor(context: Context?,
            attributeSet: AttributeSet? = null) : RelativeListItem<ObjectModelMealMenuHeader, MealMenuHeader, GlobalListItemListener<MealMenuHeader>>(context, attributeSet) {

  init {
    this.setView(R.layout.element_meal_menu_header)
  }

  override fun onDataReady(data: ObjectModelMealMenuHeader) {
    findViewById<TextView>(R.id.tvMenuHeader).text =  data.title ?: ""
  }
}
