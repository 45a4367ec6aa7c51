/*
 * A list row view that shows a top title, an optional bottom line, a divider and a day/month date
 * block. It is filled either from XML attributes when built or from a TitleModel through
 * onDataReady. The init block inflates the layout, reads the attributes into the internal fields,
 * then applies them through the same public setters that callers use later. What is shown follows
 * the content: setTitleTopText shows or hides both the top title and the divider, and
 * setTitleBottomText hides the bottom line when its text does not pass valid(). Every view lookup
 * uses a safe call, so a layout without a given id turns that setter into a no-op.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.TitleModel
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.LinearListItem
import com.zenderio.toolkit.kotlin.Utils.extensions.getDp
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class MainTitleHolder
constructor(context: Context,
            val attributeSet: AttributeSet? = null) : LinearListItem<TitleModel, MainTitleHolder, GlobalListItemListener<MainTitleHolder>>(context, attributeSet) {

  // These fields hold the values read by setupAttributes and are applied only once, in init; later
  // setter calls do not update them.
  internal var topText: String? = null
  internal var bottomText: String? = null
  internal var dividerVisible: Boolean = false
  internal var bottomVisible: Boolean = false
  internal var textColor: Int = 0
  internal var dividerColor: Int = 0
  internal var calendarStyle: Boolean = false

  init {
    //initialize UI
    this.setView(R.layout.element_main_title)
    // The attributes must be read before the setters below, which push these fields onto the views
    // that setView just inflated.
    setupAttributes()

    //initialize divider appearance
    this.setDividerVisible(dividerVisible)

    // The divider colour is applied only when the attribute makes it visible. setData below calls
    // setTitleTopText, which sets the divider's visibility again from whether the top text is
    // present, so that decides the final state.
    if (dividerVisible) {
      this.setDividerColor(dividerColor)
    }
    // When the bottom text is hidden by attribute, no text is passed, which hides the bottom line.
    setData(topText, if (bottomVisible) bottomText else null)
    setTextColor(textColor)
  }

  private fun setupAttributes() {
    // Defaults when an attribute is absent: the bottom line and the divider are visible, text uses
    // textColorDark, the divider uses backgroundWhite and calendarStyle is false. recycle() runs
    // on the TypedArray that apply returns.
    context.obtainStyledAttributes(attributeSet, R.styleable.MainTitleHolder, 0, 0).apply {
      topText = this.getString(R.styleable.MainTitleHolder_mainTitleTopText)
      bottomText = this.getString(R.styleable.MainTitleHolder_mainTitleBottomText)
      bottomVisible = this.getBoolean(R.styleable.MainTitleHolder_mainTitleBottomVisible, true)
      dividerVisible = this.getBoolean(R.styleable.MainTitleHolder_mainTitleDividerVisible, true)
      textColor = this.getColor(R.styleable.MainTitleHolder_mainTitleTextColor, resources.getColor(R.color.textColorDark))
      dividerColor = this.getColor(R.styleable.MainTitleHolder_mainTitleDividerColor, resources.getColor(R.color.backgroundWhite))
      calendarStyle = this.getBoolean(R.styleable.MainTitleHolder_mainTitleCalendarStyle, false)
    }.recycle()
  }

  fun setData(topText: String?, bottomText: String?) {
    this.setTitleTopText(topText)
    this.setTitleBottomText(bottomText)
  }

  // If day or month is null, the date block is hidden, the top title is shown and the method
  // returns without touching the date texts. For example, ("12", null) stays in title mode.
  // Otherwise the date block takes the top title's place.
  fun setCalendarLayout(day: String?, month: String?) {
    if (day == null || month == null) {
      findViewById<View>(R.id.dateLayout)?.visibility = View.GONE
      findViewById<TextView>(R.id.tvTitleTop)?.visibility = View.VISIBLE
      return
    } else {
      findViewById<View>(R.id.dateLayout)?.visibility = View.VISIBLE
      findViewById<TextView>(R.id.tvTitleTop)?.visibility = View.GONE
    }
    findViewById<TextView>(R.id.tvDateDay)?.text = day
    findViewById<TextView>(R.id.tvDateMonth)?.text = month
  }

  fun setDividerColor(color: Int) {
    findViewById<View>(R.id.dividerMiddle)?.setBackgroundColor(color)
  }

  fun setDividerColorResource(@ColorRes color: Int) {
    findViewById<View>(R.id.dividerMiddle)?.setBackgroundResource(color)
  }
  fun setDividerVisible(visible: Boolean) {
    // INVISIBLE rather than GONE keeps the divider's space in the layout, so hiding it does not
    // shift the texts around it.
    findViewById<View>(R.id.dividerMiddle)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  fun setTitleTopText(text: String?) {
    // The top text also drives the divider: valid text shows both, anything else hides both.
    if (text.valid()) {
      findViewById<TextView>(R.id.tvTitleTop)?.visibility = View.VISIBLE
      setDividerVisible(true)
      findViewById<TextView>(R.id.tvTitleTop)?.text = text!!
    } else {
      findViewById<TextView>(R.id.tvTitleTop)?.visibility = View.GONE
      setDividerVisible(false)
    }
  }

  fun setTitleBottomText(text: String?) {
    if (text.valid()) {
      findViewById<TextView>(R.id.tvTitleBottom)?.visibility = View.VISIBLE
      findViewById<TextView>(R.id.tvTitleBottom)?.text = text!!
    } else {
      findViewById<TextView>(R.id.tvTitleBottom)?.visibility = View.GONE
    }
  }

  // This only changes visibility and leaves the text as it is; a later setTitleBottomText call
  // decides visibility again from the text.
  fun setTitleBottomVisible(visible: Boolean) {
    findViewById<TextView>(R.id.tvTitleBottom)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setTextColor(color: Int) {
    findViewById<TextView>(R.id.tvTitleTop)?.setTextColor(color)
    findViewById<TextView>(R.id.tvTitleBottom)?.setTextColor(color)
  }

  fun setTextColorResource(@ColorRes color: Int) {
    findViewById<TextView>(R.id.tvTitleTop)?.setTextColor(resources.getColor(color))
    findViewById<TextView>(R.id.tvTitleBottom)?.setTextColor(resources.getColor(color))
  }

  fun setPaddingBig(big: Boolean) {
    // Both dimensions are read in pixels and passed through getDp before being used as padding.
    val padding = resources.getDimensionPixelSize(R.dimen.mainTitlePadding).getDp()
    val paddingBig = resources.getDimensionPixelSize(R.dimen.mainTitlePaddingBig).getDp()

    // When big is true, only the top and bottom padding use the big value; the sides always keep
    // the normal padding.
    if (big) {
      this.setPadding(padding, paddingBig, padding, paddingBig)
    } else {
      this.setPadding(padding, padding, padding, padding)
    }
  }

  fun setBottomTextMoreLines(more : Boolean){
    // The bottom line allows 6 lines when more is true and 4 otherwise.
    findViewById<TextView>(R.id.tvTitleBottom)?.maxLines = if (more) 6 else 4
  }

  override fun onDataReady(data: TitleModel) {
    // A missing data object or title becomes an empty string, so the valid() check in the setter
    // decides whether the line shows.
    this.setTitleTopText(data.data?.titleTop ?: "")
    this.setTitleBottomText(data.data?.titleBottom ?: "")

    //Set divider color
    setDividerColor(data.data?.getCategoryColor() ?: GlobalParameters.COLOR_MIA_DEFAULT)
    // This forces the divider visible, overriding the hide that setTitleTopText applies when the
    // top text is not valid.
    this.setDividerVisible(true)

    //Set text color
    setTextColor(GlobalParameters.COLOR_BLACK)

    // Inside an article, the big padding goes on all four sides; otherwise the sides are normal
    // and the top and bottom are big. This pads the inner parentTitleHolder layout, while
    // setPaddingBig pads this view itself.
    if(data.insideArticle){
      val padding = resources.getDimensionPixelSize(R.dimen.mainTitlePaddingBig).getDp()
      findViewById<LinearLayout>(R.id.parentTitleHolder)?.setPadding(padding, padding, padding, padding)
    }
    else {
      val padding = resources.getDimensionPixelSize(R.dimen.mainTitlePadding).getDp()
      val paddingBig = resources.getDimensionPixelSize(R.dimen.mainTitlePaddingBig).getDp()

      findViewById<LinearLayout>(R.id.parentTitleHolder)?.setPadding(padding, paddingBig, padding, paddingBig)
    }
  }
}
