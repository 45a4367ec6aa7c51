/*
 * Holds four animation resource ids given in the constructor and returns each unchanged through
 * the AnimationType getters for enter, exit, pop-enter and pop-exit.
 */
package com.zenderio.toolkit.kotlin.animation

import com.zenderio.toolkit.kotlin.AnimationType

open class AnimationSets(
    private val _animIn: Int,
    private val _animOut: Int,
    private val _animInPop: Int,
    private val _animOutPop: Int
) : AnimationType {
    override fun getAnimIn(): Int {
        return _animIn
    }

    override fun getAnimOut(): Int {
        return _animOut
    }

    override fun getAnimInPop(): Int {
        return _animInPop
    }

    override fun getAnimOutPop(): Int {
        return _animOutPop
    }

}
