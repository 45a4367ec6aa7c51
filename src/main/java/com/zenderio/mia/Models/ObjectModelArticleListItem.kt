/*
 * List-row model for an article, quiz or survey. Gson fills it from JSON keys, or one of the
 * secondary constructors fills it from a full article, a bare id or a search result. Dates, colors
 * and type are stored as raw strings, and the typed properties parse them on every read and write
 * them back as strings. The Gson-mapped fields therefore always hold the current value.
 */
package com.zenderio.mia.Models

import android.text.format.DateFormat
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import java.util.Calendar
import java.util.Locale

open class ObjectModelArticleListItem
(
        @Expose @SerializedName(value = "small_title") open var titleTop: String? = null,
        @Expose @SerializedName("title") var titleBottom: String? = null,
        @Expose @SerializedName("image") var mainImage: ObjectModelImage? = null,
        @Expose @SerializedName(value = "article_color") private var mCategoryColor: String? = null,
        @Expose @SerializedName(value = "event_color") private var mEventColor: String? = null,
        @Expose @SerializedName("category") var categoryName: String? = null,
        @Expose @SerializedName(value = "date") internal var mDateTimestamp: String? = null,

        @Expose @SerializedName(value = "type") internal var type: String? = null

        ) : GlobalModel(), ItemViewType
{
    // A null article leaves every field null except two: the color becomes
    // GlobalParameters.COLOR_MIA_DEFAULT, and the timestamp is stored as "0" through the
    // dateTimestamp setter.
    constructor(article: ObjectModelArticle?) : this()
    {
        ID = article?.ID
        titleTop = article?.titleTop
        titleBottom = article?.titleBottom
        mainImage = article?.mainImage
        categoryColor = article?.getCategoryColor() ?: GlobalParameters.COLOR_MIA_DEFAULT
        categoryName = article?.categoryName
        dateTimestamp = article?.dateTimestamp ?: 0
    }

    constructor(id: String?) : this()
    {
        ID = id
    }

    // A null search or category gives color 0, which is stored through the Int overload of
    // parseColor.
    constructor(search: ObjectModelSearch?) : this()
    {
        ID = search?.ID
        categoryName = search?.category?.categoryKey
        categoryColor = search?.category?.categoryColor ?: 0
    }

    // Any type string other than the quiz or survey backend values, null included, reads as
    // ARTICLES_CONTENT. Setting any other feature type writes an empty string, which again reads
    // back as ARTICLES_CONTENT.
    open var categoryType: ModuleFeaturesType
        get()
        {
            return when(type){
                ModuleFeaturesType.QUIZ.backendTypeValue -> ModuleFeaturesType.QUIZ
                ModuleFeaturesType.SURVEY.backendTypeValue -> ModuleFeaturesType.SURVEY
                else -> ModuleFeaturesType.ARTICLES_CONTENT
            }
        }
        set(value)
        {
            type = when(value){
                ModuleFeaturesType.QUIZ -> ModuleFeaturesType.QUIZ.backendTypeValue
                ModuleFeaturesType.SURVEY -> ModuleFeaturesType.SURVEY.backendTypeValue
                else -> ""
            }
        }

    var dateDay: String? = null
        get()
        {
            // Recomputed on every read from mDateTimestamp, which holds seconds and is multiplied
            // by 1000 for the calendar. A missing, non-numeric or zero value gives null, and any
            // value assigned to dateDay is overwritten on the next read.
            val timestamp = mDateTimestamp?.toLongOrNull() ?: 0
            if (timestamp == 0L)
                field = null
            else
            {
                // The calendar uses the device's default time zone, so the day shown can differ
                // between zones for the same timestamp.
                val cal = Calendar.getInstance(Locale.GERMAN)
                cal.timeInMillis = timestamp * 1000L
                field = DateFormat.format("d", cal).toString()
            }
            return field
        }

    var dateMonth: String? = null
        get()
        {
            // Same parsing and zero check as dateDay, but formatted as "MMM", an abbreviated month
            // name.
            val timestamp = mDateTimestamp?.toLongOrNull() ?: 0
            if (timestamp == 0L)
                field = null
            else
            {
                val cal = Calendar.getInstance(Locale.GERMAN)
                cal.timeInMillis = timestamp * 1000L
                field = DateFormat.format("MMM", cal).toString()
            }
            return field
        }

    // Backed by the "article_color" string and open, so subclasses can change how the category
    // color is read or stored.
    open var categoryColor: Int
        get() = parseColor(mCategoryColor)
        set(value)
        {
            mCategoryColor = parseColor(value)
        }

    // Backed by the "event_color" string and converted the same way as categoryColor.
    var eventColor: Int
        get() = parseColor(mEventColor)
        set(value)
        {
            mEventColor = parseColor(value)
        }

    // An unparsable or missing string reads as 0, which dateDay and dateMonth treat as no date;
    // setting 0 stores "0".
    var dateTimestamp: Long
        get() = mDateTimestamp?.toLongOrNull() ?: 0
        set(value)
        {
            mDateTimestamp = value.toString()
        }
}
