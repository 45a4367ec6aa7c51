/*
 * Shows one survey answer as a row of a checkbox image and text, and draws the checkbox as
 * selected or not from the answer's isSelected flag.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelAnswer
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.LinearListItem
import com.zenderio.toolkit.kotlin.Utils.extensions.backgroundTintColor
import com.zenderio.toolkit.kotlin.Utils.extensions.backgroundTintRes

class SurveyAnswerElement @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    LinearListItem<ObjectModelAnswer, SurveyAnswerElement, GlobalListItemListener<SurveyAnswerElement>>(
        context,
        attrs
    ) {

    init {
        // The layout has to be set here, before onDataReady runs, because onDataReady finds
        // checkbox and tvText inside it.
        setLinearView(R.layout.element_survey_answer)
    }

    /**
     * Both branches set the tint and the image, so rendering this element again with other data
     * replaces the earlier check state.
     */
    override fun onDataReady(data: ObjectModelAnswer) {

        if (data.isSelected) {
            findViewById<AppCompatImageView>(R.id.checkbox)?.backgroundTintColor(
                GlobalParameters.COLOR_MIA_DEFAULT, context
            )
            findViewById<AppCompatImageView>(R.id.checkbox)?.setImageResource(R.drawable.ic_checkbox)
        } else {
            findViewById<AppCompatImageView>(R.id.checkbox)?.backgroundTintRes(
                R.color.backgroundGrayHighlight, context
            )
            // An unselected answer shows only the gray tinted background, with no image.
            findViewById<AppCompatImageView>(R.id.checkbox)?.setImageDrawable(null)
        }

        // A null answer shows as empty text, not as "null".
        findViewById<AppCompatTextView>(R.id.tvText).text = data.answer ?: ""

    }

}
