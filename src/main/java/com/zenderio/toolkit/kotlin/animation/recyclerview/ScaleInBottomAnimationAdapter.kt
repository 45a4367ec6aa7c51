/*
 * Entry animation for the wrapped adapter's items: each view scales from scaleFrom to full size on
 * both axes while sliding up from one measured height below into place. The defaults give 0.5 to 1
 * over 400 ms with no delay, and all three animators share the same start delay.
 */
package com.zenderio.toolkit.kotlin.animation.recyclerview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScaleInBottomAnimationAdapter : RvAnimationAdapter {

    private val duration: Long
    private val delay: Long
    private val scaleFrom: Float

    constructor(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
                duration: Long = 400L,
                scaleFrom: Float = .5f,
                delay: Long = 0) : super(adapter) {

        this.duration = duration
        this.scaleFrom = scaleFrom
        this.delay = delay
    }

    override fun getAnimators(view: View): Array<Animator> {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f).setDuration(duration)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f).setDuration(duration)
        // If the view has not been measured yet, its height is 0 and no slide happens.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", view.measuredHeight.toFloat(), 0f).setDuration(duration)

        scaleX.startDelay = delay
        scaleY.startDelay = delay
        translationY.startDelay = delay

        return arrayOf(scaleX, scaleY, translationY)
    }
}
