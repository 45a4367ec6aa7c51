/*
 * Draws a row of page-indicator dots and highlights one of them. setDotsCount must run first to
 * inflate the dots into rootHolder; setSelectedDot then darkens the chosen dot and grays the
 * others.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseLinearHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

import kotlinx.android.synthetic.main.holder_linear_horizontal.view.*

class DotNavigationController (context: Context, attrs: AttributeSet?) : BaseLinearHolder(context, attrs) {

    private val DOT_GRAY = R.drawable.shape_circle_gray
    private val DOT_DARK = R.drawable.shape_circle_dark
    // Upper bound on the number of dots, so a count of 20 yields 15.
    private val MAX_ELEMENTS = 15
    private var mDots: MutableList<View>? = null

    init {
        setView(R.layout.holder_linear_horizontal)
    }

    fun setDotsCount(count: Int) {
        var n = count
        // A negative count becomes 0, so no dots are created.
        if (n < 0) n = 0
        if (n >= MAX_ELEMENTS) n = MAX_ELEMENTS
        mDots = ArrayList<View>()
        // A single page gets no dots: a count of 1 leaves the list empty and the row blank.
        if (n > 1) {
            for (i in 0 until n) {
                val view = LayoutInflater.from(context).inflate(R.layout.element_indicator_dot, rootHolder, false)
                rootHolder?.addView(view)
                mDots?.add(view)
            }
        }
    }

    fun setOfferPadding() {
        rootHolder?.let {
            // Uses the same dimension for both top and bottom padding and keeps the existing left
            // and right padding.
            it.setPadding(rootHolder?.paddingLeft ?: 0, context.getResources().getDimensionPixelSize(R.dimen.navigationDotsBottomMargin), rootHolder?.paddingRight ?: 0, context.getResources().getDimensionPixelSize(R.dimen.navigationDotsBottomMargin))
        }
    }

    fun setSelectedDot(index: Int) {
        // Indices outside the list are ignored; with 5 dots, index 2 turns the third dot dark and
        // the other four gray.
        if (index < 0 || index >= (mDots?.size ?: 0) || !mDots.valid()) return
        if (mDots!!.size > 1) {
            for (i in 0 until mDots!!.size) {
                if (i == index) {
                    mDots?.get(i)?.setBackgroundResource(DOT_DARK)
                } else {
                    mDots?.get(i)?.setBackgroundResource(DOT_GRAY)
                }
            }
        }
    }
}
