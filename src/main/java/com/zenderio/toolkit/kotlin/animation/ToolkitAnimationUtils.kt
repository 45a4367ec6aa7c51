/*
 * Provides ready-made AnimationSets: RIGHT_TO_LEFT and LEFT_TO_RIGHT swap slide directions between
 * push and pop, FADE uses the platform fade animations both ways, and NONE passes 0 for all four
 * ids.
 */
package com.zenderio.toolkit.kotlin.animation

import com.zenderio.toolkit.legacy.R

open class ToolkitAnimationUtils {
    companion object {
        val RIGHT_TO_LEFT = AnimationSets(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
            R.anim.slide_out_right)
        private val LEFT_TO_RIGHT = AnimationSets(
            R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left,
            R.anim.slide_out_left)
        val FADE = AnimationSets(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
            android.R.anim.fade_out)
        val NONE = AnimationSets(0,0,0,0)

    }

}
