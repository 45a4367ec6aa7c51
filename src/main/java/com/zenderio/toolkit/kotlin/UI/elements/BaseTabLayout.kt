/*
 * Keeps one optional typeface and applies it to every TextView found directly inside each tab
 * view, inside the TabLayout's first child. The setTypeface overloads store the typeface and
 * restyle the tabs that already exist. addTab restyles each tab added later, so tabs get the
 * typeface whether they are added before or after it is set. Nothing changes until a typeface has
 * been set.
 */
package com.zenderio.toolkit.kotlin.UI.elements

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.zenderio.toolkit.kotlin.Utils.extensions.getApplicationContext

/**
 * TabLayout that applies a custom typeface to the text of its tabs
 */
class BaseTabLayout : TabLayout {
    /**
     * Null until setTypeface is called; while it is null, addTab and changeTabs leave the tab text
     * untouched.
     */
    internal var calligraphyTypeface: Typeface? = null

    constructor(context: Context) : super(context) {
        this.initTypeface()
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        this.initTypeface()
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        if (calligraphyTypeface != null) {
            // The first child holds the tab views in order, so the view at the tab's position is
            // the one just added.
            val mainView = this.getChildAt(0) as ViewGroup
            val tabView = mainView.getChildAt(tab.position) as ViewGroup
            for (i in 0..tabView.childCount - 1) {
                val child = tabView.getChildAt(i)
                if (child is TextView) {
                    child.typeface = calligraphyTypeface
                }
            }
        }
    }

    fun setTypeface(typeface: String) {
        try {
            // Resolves the path against the application's assets. If creating the typeface throws,
            // the exception is caught and the current typeface stays.
            val tf = Typeface.createFromAsset(getApplicationContext().assets, typeface)
            this.setTypeface(tf)
        } catch (ex: Exception) {
        }
    }

    fun setTypeface(typeface: Typeface) {
        calligraphyTypeface = typeface
        this.changeTabs()
    }

    private fun changeTabs() {
        if (calligraphyTypeface != null) {
            val mainView = this.getChildAt(0) as ViewGroup
            for (i in 0..tabCount - 1) {
                val tabView = mainView.getChildAt(i) as ViewGroup
                for (j in 0..tabView.childCount - 1) {
                    val child = tabView.getChildAt(j)
                    if (child is TextView) {
                        child.typeface = calligraphyTypeface
                    }
                }
            }
        }
    }

    private fun initTypeface() {
    }
}
