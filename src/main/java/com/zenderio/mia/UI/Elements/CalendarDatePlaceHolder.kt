/*
 * Shows the place and date of a calendar event and turns each into a tap action. The constructor
 * inflates the layout, wires both click listeners and tints the texts and icons with the default
 * color; setData then stores the model and shows or hides each row. The listeners read the stored
 * model only when tapped, so a tap before setData sees a null model: the map falls back to
 * coordinates 0,0 and the calendar extras get null values.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelCalendarTimePlace
import com.zenderio.mia.R
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CalendarDatePlaceHolder(context: Context) : GlobalElementHolder(context){
    var model: ObjectModelCalendarTimePlace? = null

    init{
        // Inflation must come first, since the tinting below looks up views from this layout.
        inflateLayouts(context)
        findViewById<TextView>(R.id.tvPlace)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
        findViewById<TextView>(R.id.tvDate)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)

        findViewById<ImageView>(R.id.ivIcon1)?.imageTintList = ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)
        findViewById<ImageView>(R.id.ivIcon2)?.imageTintList = ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)
    }

    private fun inflateLayouts(context: Context){
        LayoutInflater.from(context).inflate(R.layout.element_data_place, this, true)
        findViewById<LinearLayout>(R.id.locationHolder).setOnClickListener {
            val latitude = model?.location?.latitude ?: 0.0
            val longitude = model?.location?.longitude ?: 0.0
            val name = model?.location?.name
            // The coordinates appear twice, once as the map center at zoom 17 and once as the
            // query labelled with the place name; Locale.ENGLISH keeps a dot as decimal separator,
            // so 52.52 is not written as 52,52, which would break the comma-separated pair.
            val uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=17&q=%f,%f(%s)", latitude, longitude, latitude, longitude, name)
            context.startActivity(
                Intent.createChooser(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                    ),
                    context.getString(R.string.article_calendar_address_preview_openIn)
                )
            )
        }

        findViewById<LinearLayout>(R.id.timeHolder).setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT)
            // When the company name is valid the title reads "<company> | <event name>", otherwise
            // just the event name.
            val prefixCompany = if(config.companyName.valid()) "${config.companyName} | " else ""
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra("title", "$prefixCompany${model?.eventName}")
            intent.putExtra("eventLocation", model?.location?.name)
            // The model timestamp is in seconds while these extras take milliseconds, hence the
            // factor 1000; begin and end get the same value and the event is marked all-day.
            intent.putExtra("beginTime", model?.timestamp?.let { it * 1000 })
            intent.putExtra("endTime", model?.timestamp?.let { it * 1000 })
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.calendar_headline)))
        }
    }

    fun setData(calendarTimePlaceModel: ObjectModelCalendarTimePlace) {
        model = calendarTimePlaceModel

        // The parent of tvPlace is toggled rather than the text alone, so the whole row collapses
        // when there is no valid name.
        if(model?.location?.name.valid()){
            (findViewById<TextView>(R.id.tvPlace).parent as View).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPlace).text = model?.location?.name
        }else{
            (findViewById<TextView>(R.id.tvPlace).parent as View).visibility = View.GONE
        }

        // The elvis binds before the comparison, so a null or zero timestamp hides the date row
        // and only positive values are formatted.
        if(model?.timestamp ?: 0 > 0){
            (findViewById<TextView>(R.id.tvDate).parent as View).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDate).text = getDateForTimestamp(model?.timestamp ?: 0)
        }else{
            (findViewById<TextView>(R.id.tvDate).parent as View).visibility = View.GONE
        }
    }

    /**
     * Converts a timestamp in seconds to German text in the device time zone. A time of exactly
     * midnight, down to the millisecond, is treated as date-only and gives weekday, day, month
     * name and year; any other time appends " um HH:mm", such as " um 14:30".
     */
    private fun getDateForTimestamp(timeStamp: Long): String {
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.GERMAN).apply { timeInMillis = (timeStamp * 1000) }
        return SimpleDateFormat(if (calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
            calendar.get(Calendar.MINUTE) == 0 &&
            calendar.get(Calendar.SECOND) == 0 &&
            calendar.get(Calendar.MILLISECOND) == 0) "EEEE',' d'.' MMMM yyyy"
        else "EEEE',' d'.' MMMM yyyy 'um' HH:mm", Locale.GERMAN
        ).format(calendar.time)
    }
}
