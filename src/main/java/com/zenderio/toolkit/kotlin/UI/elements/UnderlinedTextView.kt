/*
 * Shows text with a custom line under each case-insensitive occurrence of a keyword. Attributes
 * supply the keyword, colour, thickness and extra spacing at construction. setTextUnderline stores
 * them and replaces the text with underlinedSpannableString, which adds one CustomUnderlineSpan
 * per match. Matches are found in the text present at that moment, so the text must be set before
 * the keyword.
 */
package com.zenderio.toolkit.kotlin.UI.elements

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.zenderio.toolkit.ui.R

class UnderlinedTextView : AppCompatTextView {
    internal lateinit var mPaint: Paint
    var underlined: String? = null
    var underlineColor: Int = 0
    var underlinedThickness: Float = 0f
    var underlinedSpacingExtra: Float = 0f

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        // These defaults apply when no attributes are given: the current text colour and a
        // thickness of 4.
        underlineColor = currentTextColor
        underlinedThickness = 4f
        // Load attributes
        attrs?.let {
            val a = context.obtainStyledAttributes(
                    attrs, R.styleable.UnderlinedTextView, 0, 0)

            underlined = a.getString(R.styleable.UnderlinedTextView_underline_text)
            underlineColor = a.getColor(R.styleable.UnderlinedTextView_underline_color, currentTextColor)
            underlinedThickness = a.getDimension(R.styleable.UnderlinedTextView_underline_thickness, 4f)
            underlinedSpacingExtra = a.getDimension(R.styleable.UnderlinedTextView_underline_spacing, 0f)

            a.recycle()
        }

        setTextUnderline(underlined)
    }

    fun setTextUnderline(
            underlined: String?,
            underlineColor: Int = this.underlineColor,
            underlinedThickness: Float = this.underlinedThickness) {

        // A null or blank keyword returns at once, leaving both the text and the stored values
        // unchanged.
        if (underlined.isNullOrBlank()) return
        this.underlined = underlined
        this.underlineColor = underlineColor
        this.underlinedThickness = underlinedThickness

        // The getter reads the keyword, colour and thickness from the fields, so they must be
        // assigned first.
        setText(underlinedSpannableString)
    }

    val underlinedSpannableString: SpannableString
        get() {
            // Only the plain characters are copied, so any spans already on the text are dropped.
            val paragraphSpannable = SpannableString(text.toString())
            val text = text.toString()

            var indexOfKeyword = 0
            var start = 0
            // Finds every occurrence, ignoring case; once indexOf returns -1 the loop condition
            // ends it. An empty or missing keyword finds nothing.
            while (!underlined.isNullOrEmpty() && indexOfKeyword < text.length && indexOfKeyword >= 0 && start < text.length) {
                indexOfKeyword = text.indexOf(underlined ?: "", start, ignoreCase = true)
                // The next search starts after the match, so matches never overlap: keyword "aa"
                // in "aaaa" matches at 0 and 2.
                start = indexOfKeyword + (underlined?.length ?: 0)
                if (indexOfKeyword < 0) continue

                // Create a custom span that draws an underline.
                val customUnderline = CustomUnderlineSpan(
                        indexOfKeyword,
                        indexOfKeyword + (underlined?.length ?: 0),
                        underlineColor,
                        underlinedThickness,
                        underlinedSpacingExtra)

                // The span covers the whole text so that every line passes through its
                // drawBackground. The range it actually underlines comes from its constructor
                // arguments.
                paragraphSpannable.setSpan(customUnderline, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            return paragraphSpannable
        }
}
