/*
 * Animates a view's layout width between two integers on a decelerating curve and requests a new
 * layout on every frame. setParams and setDuration return the same instance for chaining.
 * setParams must be called before start, because the animator begins with no values.
 */
package com.zenderio.mia.UI.Fragments

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class WidthAnimator(private val view: View) {

    private val valueAnimator = ValueAnimator.ofInt()

    init {
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            // A non-integer animated value falls back to a width of 0.
            view.layoutParams.width = it.animatedValue as? Int ?: 0
            view.requestLayout()
        }
    }

    fun setParams(from: Int, to: Int) : WidthAnimator {
        valueAnimator.setIntValues(from, to)
        return this
    }

    fun setDuration(duration: Long) : WidthAnimator {
        valueAnimator.duration = duration
        return this
    }

    fun start() {
        valueAnimator.start()
    }
}
