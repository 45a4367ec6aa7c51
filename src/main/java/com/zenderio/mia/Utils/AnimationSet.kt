package com.zenderio.mia.Utils

import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.animation.AnimationSets

/**
 * Shared enter/exit animation pairs for menu transitions.
 */
class AnimationSet {
    companion object {
        val TOP_TO_BOTTOM = AnimationSets(
            R.anim.menu_enter_in,
            R.anim.menu_enter_out,
            R.anim.menu_exit_in,
            R.anim.menu_exit_out
        )

        /**
         * The same resources as TOP_TO_BOTTOM with the enter and exit pairs swapped, so the motion
         * runs the other way.
         */
        val BOTTOM_TO_TOP = AnimationSets(
            R.anim.menu_exit_in,
            R.anim.menu_exit_out,
            R.anim.menu_enter_in,
            R.anim.menu_enter_out
        )
    }
}
