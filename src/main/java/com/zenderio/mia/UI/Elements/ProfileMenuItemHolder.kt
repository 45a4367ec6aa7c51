/*
 * One row of the profile menu, showing an icon, a label and a count badge. setMenuItem stores the
 * item type and sets the colors, icon, text and badge. The touch listener reads the stored type to
 * recolor the row while it is pressed. Ordinary entries turn COLOR_MIA_DEFAULT on press and go
 * back to black with no filter on release or cancel. The delete-profile entry is inverted: it
 * turns black on press and COLOR_MIA_DEFAULT on release.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenderio.mia.Data.Enums.ProfileMenuItemType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R

class ProfileMenuItemHolder(context: Context, attrs: AttributeSet? = null) : GlobalElementHolder(context, attrs) {
    /**
     * The touch listener reads this value; it stays null until setMenuItem is called, so until
     * then the row is treated as an ordinary entry.
     */
    var menuItem: ProfileMenuItemType? = null


    init {
        setView(R.layout.element_profile_menu_item)
        // The listener returns the result of super.onTouchEvent, so the normal click and press
        // handling still runs after the recoloring.
        setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Release and cancel share this branch, so dragging a finger off the row also
                    // restores the resting colors.
                    if (menuItem != ProfileMenuItemType.MENU_DELETE_PROFILE) {
                        findViewById<ImageView?>(R.id.ivImage)?.colorFilter = null
                        findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_BLACK)
                    } else {
                        findViewById<ImageView?>(R.id.ivImage)?.setColorFilter(GlobalParameters.COLOR_MIA_DEFAULT, PorterDuff.Mode.SRC_IN)
                        findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    if (menuItem != ProfileMenuItemType.MENU_DELETE_PROFILE) {
                        findViewById<ImageView?>(R.id.ivImage)?.setColorFilter(GlobalParameters.COLOR_MIA_DEFAULT, PorterDuff.Mode.SRC_IN)
                        findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
                    } else {
                        findViewById<ImageView?>(R.id.ivImage)?.colorFilter = null
                        findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_BLACK)
                    }
                }
            }
            super.onTouchEvent(motionEvent)
        }
    }

    fun setMenuItem(menuItem: ProfileMenuItemType, count: Int) {
        this.menuItem = menuItem
        // The delete entry starts out red (COLOR_MIA_DEFAULT_RED). Its touch handler later swaps
        // it to black or COLOR_MIA_DEFAULT.
        if (menuItem == ProfileMenuItemType.MENU_DELETE_PROFILE) {
            findViewById<ImageView?>(R.id.ivImage)?.setColorFilter(GlobalParameters.COLOR_MIA_DEFAULT_RED, PorterDuff.Mode.SRC_IN)
            findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT_RED)
        } else {
            findViewById<ImageView?>(R.id.ivImage)?.colorFilter = null
            findViewById<TextView?>(R.id.tvDescription)?.setTextColor(GlobalParameters.COLOR_BLACK)
        }
        findViewById<ImageView?>(R.id.ivImage)?.setImageResource(menuItem.iconRes)
        findViewById<TextView?>(R.id.tvDescription)?.setText(menuItem.textRes)
        // A count of 0 or more is shown, so 0 displays "0". A negative count hides the badge. The
        // badge is never made visible again here.
        if (count >= 0) {
            findViewById<TextView?>(R.id.tvCount)?.text = count.toString()
            setCountColor(menuItem.countColor)
        } else {
            setCountVisible(false)
        }
    }

    /**
     * Only ShapeDrawable and GradientDrawable backgrounds are recolored; any other background is
     * left as it is.
     */
    private fun setCountColor(color: Int) {
        when (val background: Drawable? = findViewById<View?>(R.id.tvCount)?.background) {
            is ShapeDrawable -> background.paint.color = color
            is GradientDrawable -> background.setColor(color)
        }
    }

    fun setCountVisible(visible: Boolean) {
        // Hiding uses INVISIBLE rather than GONE, so the badge keeps its space and the row layout
        // does not shift.
        findViewById<View?>(R.id.tvCount)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
