/*
 * LinearLayout base for views built from a layout resource. setView inflates the layout straight
 * into this view (attachToRoot true), so the layout's root becomes a child of it.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.annotation.LayoutRes

abstract class BaseLinearHolder : LinearLayout {

    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
    }

    protected fun setView(@LayoutRes layoutRes: Int) {
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

}
