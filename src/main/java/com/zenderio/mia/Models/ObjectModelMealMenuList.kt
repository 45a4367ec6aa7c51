/*
 * Holds one day's meals together with its date as a yyyy-MM-dd string, and turns that date into
 * display labels. getFormattedDate uses the today or tomorrow resource string for near dates and a
 * weekday, day and month pattern otherwise; getDateObject parses the same pattern for callers that
 * need a Date.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.isToday
import com.zenderio.toolkit.kotlin.Utils.extensions.isTomorrow
import java.text.DateFormat
import java.text.ParsePosition
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

data class ObjectModelMealMenuList(
  @Expose @SerializedName("date") val date: String? = null,
  @Expose @SerializedName("meals") val meals: List<ObjectModelMealMenuItem>? = null
) : Serializable {
  private val dateFormat = "yyyy-MM-dd"
  /**
   * A true mealTime gives the longer form, for example the today string, a space, then day and
   * full month name.
   */
  fun getFormattedDate(mealTime: Boolean): String? {
    val currentDate = SimpleDateFormat(dateFormat).parse(date)
    val dateFormatterMonth: DateFormat = SimpleDateFormat("E dd. MMM")
    val dateFormatterFullMonth: DateFormat = SimpleDateFormat("EEEE dd. MMMM")
    val dateFormatterLongMonth: DateFormat = SimpleDateFormat("dd. MMMM")
    return when {
      currentDate.isToday() -> applicationContext.getString(R.string.date_today) + if (mealTime) " " + dateFormatterLongMonth.format(currentDate) else ""
      currentDate.isTomorrow() -> applicationContext.getString(R.string.date_tomorrow) + if (mealTime) " " + dateFormatterLongMonth.format(currentDate) else ""
      else -> if (mealTime) dateFormatterFullMonth.format(currentDate) else dateFormatterMonth.format(currentDate)
    }
  }
  /**
   * The ParsePosition overload returns null on unparsable text instead of throwing, and a null
   * date skips parsing entirely.
   */
  fun getDateObject(): Date? = date?.let { SimpleDateFormat(dateFormat).parse(it, ParsePosition(0)) }
}
