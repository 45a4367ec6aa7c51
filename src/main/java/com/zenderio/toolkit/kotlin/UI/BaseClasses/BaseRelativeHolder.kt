/*
 * RelativeLayout base for views built from a layout resource. setView inflates the layout straight
 * into this view (attachToRoot true), so the layout's root becomes a child.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes

abstract class BaseRelativeHolder : RelativeLayout {

    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs)

    protected fun setView(@LayoutRes layoutRes: Int) {
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }
}
