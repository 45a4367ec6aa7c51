/*
 * Shows a full-screen menu overlay with one row per category from the app settings data and a
 * bottom strip of user actions, and passes clicks from both on to listeners set from outside.
 * show() rebuilds the rows, refreshes their counts and slides the list down from above the screen
 * and the action strip up from below, while dimming and shrinking an optional view behind it;
 * hide() runs the same steps in reverse. MenuState records which of the two is under way, so the
 * end callbacks of cancelled animations do not undo a newer call. The view turns GONE only when
 * the action strip finishes sliding out.
 */
package com.zenderio.mia.UI.Fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.ActionMenuItemType
import com.zenderio.mia.Models.ObjectModelCategory
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.MenuItemHolder
import com.zenderio.mia.UI.Elements.UserActionControlHolder
import com.zenderio.mia.Utils.Listeners.OnMenuItemClickListener
import com.zenderio.mia.Utils.Listeners.OnUserActionItemClickListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseRelativeHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels

import java.lang.ref.WeakReference

class MainMenuFragment(context: Context, attrs: AttributeSet?) : BaseRelativeHolder(context, attrs), OnMenuItemClickListener, OnUserActionItemClickListener {
    /**
     * Held weakly so the menu does not keep the synced view alive; once that view is collected,
     * viewToSync reads null and the open and close steps skip it.
     */
    private var _viewToSync: WeakReference<View>? = null

    var viewToSync: View?
        get() = _viewToSync?.get()
        set(viewToSync) {
            this._viewToSync = WeakReference(viewToSync)
        }
    var mMenuItemClickListener: OnMenuItemClickListener? = null
    var mOnUserActionItemClickListener: OnUserActionItemClickListener? = null
    /**
     * Called with true on every show() and with false from hide() only when useCallback is set.
     */
    var mOnVisibilityChanged: ((open: Boolean) -> Unit)? = null

    private var mMenuState = MenuState.CLOSED
    private var menuItems = mutableListOf<MenuItemHolder>()

    init {
        setView(R.layout.fragment_main_menu)
        setLayout()

        findViewById<UserActionControlHolder>(R.id.userActionHolder)?.apply {
            // Starts at the same place hide() moves it to: 1.1 times the action strip height below
            // its resting place, so a 60 px strip sits 66 px down and fully out of sight.
            translationY = resources.getDimensionPixelOffset(R.dimen.menuBottomActionsHeight) * 1.1F
        }

        findViewById<ScrollView>(R.id.menuScroll)?.apply {
            // Parks the list one screen height above its place, the same offset hide() slides it
            // back to.
            translationY = -screenHeightPixels.toFloat()
        }
    }

    fun setLayout() {
        // Zero when the settings data or its categories are null, which leaves the menu with no
        // rows.
        val menuItemsSize = AppClass.settingsData?.categories?.size ?: 0

        findViewById<LinearLayout>(R.id.elementsHolder)?.removeAllViews()
        findViewById<ScrollView>(R.id.menuScroll)?.scrollY = 0

        // Rows are rebuilt from scratch, so refreshCounts() only reaches the rows made by the
        // latest call.
        menuItems.clear()
        findViewById<LinearLayout>(R.id.elementsHolder)?.removeAllViews()
        for (i in 0 until menuItemsSize) {
            val menuItem = MenuItemHolder(context)
            menuItem.setData(AppClass.settingsData?.categories?.get(i))
            menuItem.setOnMenuItemClickListener(this)
            menuItems.add(menuItem)
            findViewById<LinearLayout>(R.id.elementsHolder)?.addView(menuItem)
        }
        findViewById<UserActionControlHolder>(R.id.userActionHolder)?.setLayout()
        findViewById<UserActionControlHolder>(R.id.userActionHolder)?.setOnUserActionItemClickListener(this)
    }


    fun setOnMenuItemClickListener(menuItemClickListener: OnMenuItemClickListener) {
        this.mMenuItemClickListener = menuItemClickListener
    }

    fun setOnUserActionItemClickListener(onUserActionItemClickListener: OnUserActionItemClickListener) {
        this.mOnUserActionItemClickListener = onUserActionItemClickListener
    }

    override fun onMenuItemClick(mainMenuItemType: ObjectModelCategory) {
        mMenuItemClickListener?.onMenuItemClick(mainMenuItemType)
    }

    override fun onUserActionItemClick(actionItemType: ActionMenuItemType) {
        mOnUserActionItemClickListener?.onUserActionItemClick(actionItemType)
    }

    fun refreshCounts() {
        // Counts are written inside the callback given to updateCountsWeak, for every row in
        // menuItems and then for the action strip.
        AppClass.settingsData?.updateCountsWeak {
            for (menuItem in menuItems) {
                menuItem.setCounts()
            }
            findViewById<UserActionControlHolder>(R.id.userActionHolder)?.setCounts()
        }
    }

    fun show() {
        // Runs even while the menu is already opening, so each call rebuilds the rows and scrolls
        // the list back to the top.
        setLayout()
        refreshCounts()
        visibility = View.VISIBLE
        // The state changes before the animators are cancelled: cancelling a running hide() slide
        // fires its end callback, which then sees OPENING and leaves the view visible instead of
        // setting it GONE.
        if (mMenuState != MenuState.OPENING) {
            mMenuState = MenuState.OPENING
            viewToSync?.apply {
                animate().cancel()
                animate().alpha(0.3F).scaleX(.8F).scaleY(.8F).setDuration(300).start()
            }
            findViewById<ScrollView>(R.id.menuScroll)?.apply {
                animate().cancel()
                animate().translationY(0.toFloat()).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // OPENED is set only by the list animation; cancelling it mid-way still
                        // calls onAnimationEnd, so a hide() begun meanwhile keeps its CLOSING.
                        if (mMenuState == MenuState.OPENING) mMenuState = MenuState.OPENED
                    }
                }).start()
            }
            findViewById<UserActionControlHolder>(R.id.userActionHolder)?.run {
                animate().cancel()
                // The 100 ms start delay stays set on this view's animator for later animations,
                // which is why hide() sets it back to 0.
                animate().translationY(0.toFloat()).setDuration(200).setStartDelay(100).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                    }
                }).start()
            }
        }
        // Reports open on every call, even when no new animation starts.
        mOnVisibilityChanged?.invoke(true)
    }

    fun hide(useCallback: Boolean) {
        // A repeated hide() while closing starts nothing new but can still report false below.
        if (mMenuState != MenuState.CLOSING) {
            mMenuState = MenuState.CLOSING
            viewToSync?.apply {
                animate().cancel()
                animate().alpha(1F).scaleX(1F).scaleY(1F).setDuration(300).start()
            }
            findViewById<ScrollView>(R.id.menuScroll)?.apply {
                animate().cancel()
                animate().translationY(-screenHeightPixels.toFloat()).setDuration(350).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                    }
                }).start()
            }
            findViewById<UserActionControlHolder>(R.id.userActionHolder)?.run {
                animate().cancel()
                // The end of this 350 ms slide, not the list's, is what hides the view; the state
                // check lets a show() that cancels it midway keep the view visible.
                animate().translationY(context.resources.getDimensionPixelOffset(R.dimen.menuBottomActionsHeight) * 1.1F).setDuration(350).setStartDelay(0).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (mMenuState == MenuState.CLOSING || mMenuState == MenuState.CLOSED) {
                            mMenuState = MenuState.CLOSED
                            this@MainMenuFragment.visibility = View.GONE
                        }
                    }
                }).start()
            }
        }
        if (useCallback) mOnVisibilityChanged?.invoke(false)
    }

    /**
     * True from show() until the closing slide ends, so it still reads true while the menu is
     * closing.
     */
    val isOpen: Boolean
        get() = visibility == View.VISIBLE


    override fun onDetachedFromWindow() {
        // After detaching, refreshCounts() updates no rows until setLayout() runs again, as show()
        // does.
        menuItems.clear()
        super.onDetachedFromWindow()
    }

    /**
     * OPENING and CLOSING mark a running animation; OPENED is set when the list slide ends, and
     * CLOSED when the action strip slide ends.
     */
    private enum class MenuState {
        OPENING,
        CLOSING,
        OPENED,
        CLOSED;

        fun isWorking(): Boolean {
            return this == OPENING || this == CLOSING
        }
    }
}
