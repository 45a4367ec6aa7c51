/*
 * Binds one contact to a phonebook list row: a colored circle with the contact's initials, an
 * optional title line, the name, and a description line, with the parts that match the current
 * search term underlined. The description depends on the search term. A numeric term shows the
 * first phone number that contains it. A term found in department, location or room, or an empty
 * term, shows those fields joined together. A term found only in the email shows the email. The
 * whitespace helpers let a term such as "12 34" match a stored "1234", and the reverse.
 */
package com.zenderio.mia.UI.Elements

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelContact
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem
import com.zenderio.toolkit.kotlin.UI.elements.UnderlinedTextView
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class PhonebookListItem(context: Context?, attrs: AttributeSet? = null) : RelativeListItem<ObjectModelContact, PhonebookListItem, GlobalListItemListener<PhonebookListItem>>(context, attrs) {

    init {
        setView(R.layout.element_phonebook_list_item)
        // Runs after setView so that tvInitials can be found; every row starts with the default
        // color in its initials circle.
        setInitialsColor(GlobalParameters.COLOR_MIA_DEFAULT)
    }

    private fun setInitialsColor(color: Int) {

        // Safe calls leave the color unchanged when the layout has no tvInitials or it has no
        // background; mutate keeps the new color from reaching other views that share the
        // drawable.
        val bgDrawable : Drawable? = findViewById<TextView>(R.id.tvInitials)?.background
        val unwrappedDrawable : Drawable? = bgDrawable?.mutate()

        if (unwrappedDrawable is ShapeDrawable) {
            unwrappedDrawable.paint.color = color
        } else if (unwrappedDrawable is GradientDrawable) {
            unwrappedDrawable.setColor(color)
        }
    }

    /**
     * The lint suppression covers the texts built below from string templates instead of string
     * resources.
     */
    @SuppressLint("SetTextI18n")
    override fun onDataReady(data: ObjectModelContact) {

        /// Set the contact's diploma if any
        if (data.title.valid()){
            findViewById<UnderlinedTextView>(R.id.tvDiploma).visibility = View.VISIBLE
            findViewById<UnderlinedTextView>(R.id.tvDiploma).text = data.title
        } else findViewById<UnderlinedTextView>(R.id.tvDiploma).visibility = View.GONE

        // The initials are the first characters of the first and last name, each skipped when null
        // or empty: "Jo" and "Kay" give "JK", and a missing first name gives just "K".
        findViewById<TextView>(R.id.tvInitials).text = "${data.firstName?.firstOrNull()?.toString() ?: ""}${data.lastName?.firstOrNull()?.toString() ?: ""}"

        /// Show first name only when it's available
        findViewById<UnderlinedTextView>(R.id.tvContactName).text = if (data.firstName.valid()) "${data.firstName} ${data.lastName ?: ""}" else "${data.lastName ?: ""}"

        /// Initialize some variables and limit use of safe call operators
        val department = data.department ?: ""
        val location = data.location ?: ""
        val room = data.room ?: ""
        val email = data.email ?: ""

        /// Get a String formated as text to be set to tvDescription
        val textToSet = TextUtils.join(", ", mutableListOf(department, location, room).apply { removeAll { !it.valid() } })

        // Whitespace is stripped before isNumeric, so a spaced term such as "030 12" counts as
        // numeric; a null term reaches isNumeric as null and counts as non-numeric.
        if (isNumeric(data.searchTerm?.let { stripWhitespace(it) })){
            /// The user searches for a number
            val phonenumber = data.phoneNumbers?.firstOrNull { it.phone?.let{ containsIgnoringWhitespace(it, data.searchTerm ?: "" ) } ?: false }
            // With a match, the description becomes the number without spaces followed by the
            // room, for example "030 1234" with room "B12" shows "0301234 - B12". The underline
            // uses the stripped term so that it lines up with the stripped number.
            if (phonenumber != null){
                findViewById<UnderlinedTextView>(R.id.tvDescription).text = "${phonenumber.phone?.let{stripWhitespace(it)} ?: ""} - $room"
                findViewById<UnderlinedTextView>(R.id.tvDescription).setTextUnderline(data.searchTerm?.let { stripWhitespace(it) })
            }
            else {
                findViewById<UnderlinedTextView>(R.id.tvDescription).text = textToSet
                findViewById<UnderlinedTextView>(R.id.tvDescription).setTextUnderline(data.searchTerm)
            }
        }
        else if ((containsIgnoringWhitespace(department, data.searchTerm)) || (containsIgnoringWhitespace(location, data.searchTerm)) || (containsIgnoringWhitespace(room, data.searchTerm)) ||  (data.searchTerm.isNullOrBlank() || !email.contains(data.searchTerm ?: "", ignoreCase = false))){

            /// The user search for a string based on a location other than the email
            /// or when the searchTerm is empty
            findViewById<UnderlinedTextView>(R.id.tvDescription).apply {
                // Reached when department, location or room contains the term (ignoring whitespace
                // and case), when the term is null or blank, or when the email does not contain
                // the term exactly, so a term found nowhere also ends up here.
                text = textToSet
                setTextUnderline(data.searchTerm)
            }
        }
        else if (email.contains(data.searchTerm ?: "")) {

            /// The user searches for an email
            findViewById<UnderlinedTextView>(R.id.tvDescription).apply{
                // Reached only when the term is not blank, is absent from department, location and
                // room, and appears in the email with matching case.
                text = email
                setTextUnderline(data.searchTerm)
            }
            findViewById<UnderlinedTextView>(R.id.tvContactName).apply{ setTextUnderline(data.searchTerm) }
            // Returning here skips the shared name underline below, which this branch has already
            // applied.
            return
        }

        ///// Set the underlining to the found search term
        findViewById<UnderlinedTextView>(R.id.tvContactName).apply{ setTextUnderline(data.searchTerm) }

    }

    /**
     * toBigInteger throws for null (through !!), for empty input and for non-digit input, and
     * every exception becomes false; digit strings of any length pass, because BigInteger has no
     * size limit.
     */
    private fun isNumeric(toCheck: String?): Boolean {
        return try {
            toCheck!!.toBigInteger()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Both strings are stripped of whitespace and compared without regard to case; a term for
     * which valid() is false never matches.
     */
    private fun containsIgnoringWhitespace(text: String, toCheck: String?): Boolean{
        return if (toCheck.valid()){
            stripWhitespace(text).contains(stripWhitespace(toCheck!!), ignoreCase = true)
        } else false
    }

    /**
     * Removes every run of whitespace, so "a b\tc" becomes "abc".
     */
    private fun stripWhitespace(text: String): String { return text.replace("\\s+".toRegex(), "") }

}
