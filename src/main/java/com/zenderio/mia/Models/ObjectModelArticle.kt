/*
 * Models an article read from JSON, keeping several server values as raw strings in private fields
 * and exposing typed accessors over them. Boolean flags read null as false, color strings pass
 * through parseColor in both directions, and timestamps stored as decimal strings read back as
 * Long, with 0 for missing or unparsable text. dateDay and dateMonth derive display text from the
 * date timestamp, taken as seconds, each time they are read.
 */
package com.zenderio.mia.Models

import android.text.format.DateFormat
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import java.util.Calendar
import java.util.Locale

data class ObjectModelArticle (

    @Expose
    @SerializedName("title")
    var titleBottom                     : String?                                   = null

    ,@Expose
    @SerializedName("small_title")
    var titleTop                        : String?                                   = null

    ,@Expose
    @SerializedName("color")
    private var mCategoryColor          : String?                                   = null

    ,@Expose
    @SerializedName("event_color")
    private var mEventColor             : String?                                   = null

    ,@Expose
    @SerializedName("date")
    private var mDateTimestamp          : String?                                   = null

    ,@Expose
    @SerializedName("location")
    var location                        : ObjectModelLocation?                      = null

    ,@Expose
    @SerializedName("update_date")
    private var mUpdateDate             : String?                                   = null

    ,@Expose
    @SerializedName("category")
    var categoryName                    : String?                                   = null

    ,@Expose
    @SerializedName("image")
    var mainImage                       : ObjectModelImage?                         = null

    ,@Expose
    @SerializedName("like_count")
    var likes                           : Int                                       = 0

    ,@Expose
    @SerializedName("content")
    var articleContent                  : List<ObjectModelArticleHtml>?             = null

    ,@Expose
    @SerializedName("comment_count")
    var commentsSize                    : Int?                                      = null

    ,@Expose
    @SerializedName("liked_by_current_user")
    private var likedByCurrentUser      : Boolean?                                  = false

    ,@Expose
    @SerializedName("favourite_by_current_user")
    private var favoritedByCurrentUser  : Boolean?                                  = false

) : GlobalModel(), ItemViewType {

    // A missing or null JSON value reads as false; assigning stores a non-null value from then on.
    var favorited : Boolean
        get() = favoritedByCurrentUser ?: false
        set(value) {
            favoritedByCurrentUser = value
        }

    var liked : Boolean
        get() = likedByCurrentUser ?: false
        set(value) {
            likedByCurrentUser = value
        }

    // The color is stored as the string from JSON, so every read and write converts through
    // parseColor.
    fun getCategoryColor() : Int = parseColor(mCategoryColor)
    fun setCategoryColor(colorInt : Int) {
        mCategoryColor = parseColor(colorInt)
    }

    fun getEventColor() : Int = parseColor(mEventColor)
    fun setEventColor(colorInt : Int) {
        mEventColor = parseColor(colorInt)
    }

    // Missing or non-numeric text reads as 0; the setter writes the decimal form, so 1700000000 is
    // stored as "1700000000".
    var dateTimestamp : Long
        get() = mDateTimestamp?.toLongOrNull() ?: 0
        set(value) {
            mDateTimestamp = "" + value
        }

    // the timestamp is in seconds
    var dateDay : String? = null
        get() {
            // The getter recomputes on every read and overwrites the backing field, so a value
            // assigned through the setter is never returned; a zero or unparsable timestamp yields
            // null.
            val timestamp = mDateTimestamp?.toLongOrNull() ?: 0
            return if(timestamp == 0L) { field = null; field }
            else {
                val cal = Calendar.getInstance(Locale.GERMAN)
                // Seconds become milliseconds, so 86400 becomes 86400000; the resulting day
                // depends on the device's default time zone.
                cal.timeInMillis = timestamp * 1000
                // Pattern "d" gives the day of month without a leading zero, for example "2"
                // rather than "02".
                val date = DateFormat.format("d", cal).toString()
                field = date
                field
            }
        }

    var dateMonth: String? = null
        get() {
            // Same rules as dateDay: recomputed per read, null for a zero or unparsable timestamp.
            val timestamp = mDateTimestamp?.toLongOrNull() ?: 0
            return if (timestamp == 0L) { field = null; field }
            else {
                val cal = Calendar.getInstance(Locale.GERMAN)
                cal.timeInMillis = timestamp * 1000
                // Pattern "MMM" gives the abbreviated month name rather than a number.
                val date = DateFormat.format("MMM", cal).toString()
                field = date
                field
            }
        }

    // Uses the same string-to-Long rule as dateTimestamp, with 0 for missing or non-numeric text.
    fun getUpdateDate() : Long = mUpdateDate?.toLongOrNull() ?: 0
    fun setUpdateDate(value : Long) {
        mUpdateDate = "" + value
    }

}
