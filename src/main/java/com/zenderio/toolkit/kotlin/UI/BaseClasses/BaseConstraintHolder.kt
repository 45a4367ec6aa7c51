/*
 * ConstraintLayout base whose subclasses inflate a layout into themselves; a null context throws
 * on construction.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseConstraintHolder(context: Context?, attrs: AttributeSet?) :
    ConstraintLayout(context!!, attrs) {

    @CallSuper
    protected fun setView(@LayoutRes layoutRes: Int) {
        // With attachToRoot true the inflated views become children of this layout.
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }
}
