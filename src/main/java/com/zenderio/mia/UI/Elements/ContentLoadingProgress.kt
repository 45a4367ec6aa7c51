/*
 * Shows either an indeterminate spinner or a retry panel in place of content, switching between
 * them through show, showTryAgain and hide. Both constructors inflate the layout and apply the
 * default color. The retry button is wired once and calls whichever listener showTryAgain last
 * stored.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners

import kotlinx.android.synthetic.main.element_indetrminate_progress.view.*

class ContentLoadingProgress : GlobalElementHolder {

    // Read at click time, so a listener passed to showTryAgain takes effect without wiring the
    // button again.
    internal var mTryAgainClickListener: Listeners.OnTryAgainClickListener? = null

    constructor(context: Context) : super(context) { inflateLayouts(context) }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) { inflateLayouts(context) }


    private fun inflateLayouts(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.element_indetrminate_progress, this, true)
        setProgressColor(GlobalParameters.COLOR_MIA_DEFAULT)
        bTryAgain.setOnClickListener { mTryAgainClickListener?.tryAgainClicked() }
    }

    fun setProgressColorResource(colorResource: Int) {
        // Resolves the resource ID to a color first; it then tints the same three views as
        // setProgressColor.
        val color = resources.getColor(colorResource)
        contentLoadingCircle.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        tvErrorText?.setTextColor(color)
        bTryAgain?.setButtonTextColor(color)
    }

    fun setProgressColor(color: Int) {
        contentLoadingCircle.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        tvErrorText?.setTextColor(color)
        bTryAgain?.setButtonTextColor(color)
    }

    override fun setBackgroundResource(resId: Int) {
        // Backgrounds are applied to the inner parentHolder instead of to this view.
        parentHolder.setBackgroundResource(resId)
    }

    fun show() {
        visibility = View.VISIBLE
        (bTryAgain.parent as View).visibility = View.GONE
        contentLoadingCircle.visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun showTryAgain(mTryAgainClickListener: Listeners.OnTryAgainClickListener?) {
        visibility = View.VISIBLE
        (bTryAgain.parent as View).visibility = View.VISIBLE
        contentLoadingCircle.visibility = View.GONE
        this.mTryAgainClickListener = mTryAgainClickListener
    }
}
