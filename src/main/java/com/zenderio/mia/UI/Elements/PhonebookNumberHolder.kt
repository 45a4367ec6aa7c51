/*
 * Shows a contact's phone line and renders the first run of digit-like characters in the phone
 * text larger and in black. After the base holder binds the data, onDataReady restyles the call
 * button and calls setBold. setBold asks getNumber for the first regex match, finds where it sits
 * in the original string, and wraps just that range in a ClickableSpan over small gray text. If no
 * run is found, the whole string is shown plainly in black at 18.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelContactNumber
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.getPx
import java.util.regex.Pattern

class PhonebookNumberHolder(context: Context?, attrs: AttributeSet?=null) : GlobalPhonebookContactHolder(context, attrs) {

    override fun onDataReady(data: ObjectModelContactNumber) {
        // The parent binding runs first, so the changes below are applied after whatever the base
        // class sets up.
        super.onDataReady(data)
        setBold(data)
        findViewById<ImageButton>(R.id.btCall).setImageResource(android.R.drawable.stat_sys_phone_call)
        findViewById<ImageButton>(R.id.btCall).backgroundTintList = ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)
    }

    fun setBold(data: ObjectModelContactNumber) {
        // A null or empty phone gives -1, and so does a string with no digit-like run (getNumber
        // returns "", which indexOf would find at 0).
        val number = getNumber(data.phone?:"")
        val start = if (number.isEmpty()) -1 else data.phone?.indexOf(number)?:-1
        // The end index is exclusive; for "Mobil: 0301234" the match " 0301234" (the leading space
        // is part of the character class) starts at 6 and has length 8, so the span covers 6 to
        // 14.
        val end = start + number.length
        if (start > -1) {
            val span = SpannableString(data.phone ?: "")
            // The span only changes how the number is drawn; onClick is empty, so tapping the
            // number does nothing.
            span.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // The super call applies ClickableSpan's default link color and underline, and
                    // the lines after it override both.
                    super.updateDrawState(ds)
                    ds.color = GlobalParameters.COLOR_BLACK
                    ds.textSize = 18F.getPx()
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {}
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The rest of the text stays at 12 in gray, so only the spanned number appears large
            // and black.
            findViewById<TextView>(R.id.tvPhoneNumber).textSize = 12F
            findViewById<TextView>(R.id.tvPhoneNumber).setTextColor(GlobalParameters.COLOR_GRAY)
            findViewById<TextView>(R.id.tvPhoneNumber).text = span
            // Sets the highlight colour the TextView paints behind a pressed span.
            findViewById<TextView>(R.id.tvPhoneNumber).highlightColor = Color.WHITE
        } else {
            // Without a number, the raw phone text, or "" for null, is shown whole in the
            // emphasised style.
            findViewById<TextView>(R.id.tvPhoneNumber).text = data.phone ?: ""
            findViewById<TextView>(R.id.tvPhoneNumber).textSize = 18F
            findViewById<TextView>(R.id.tvPhoneNumber).setTextColor(GlobalParameters.COLOR_BLACK)
        }
    }


    /**
     * Returns the first match of the digit, space, bracket, slash, plus and dash class, or "" if
     * the text has none.
     */
    fun getNumber(text: String): String {
        val pattern = Pattern.compile("([0-9-( )/+]+)")
        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            return matcher.group()
        } else return ""
    }
}
