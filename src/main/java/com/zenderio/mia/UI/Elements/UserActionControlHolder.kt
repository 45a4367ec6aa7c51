/*
 * Builds the user action bar and forwards taps on its entries to one registered listener as
 * ActionMenuItemType values. It shows or hides the calendar, notifications and story entries from
 * AppClass.settingsData and ConfigurationManager, and shows badge counts. setLayout runs once from
 * init and reads those sources as they are at that moment. setCounts is public and can be called
 * again to refresh only the badges. Taps made before setOnUserActionItemClickListener is called
 * are dropped, because onItemClick reaches the listener through a safe call.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseRelativeHolder

class UserActionControlHolder(context: Context, attrs: AttributeSet?) :
    BaseRelativeHolder(context, attrs) {

    private var mOnUserActionItemClickListener: Listeners.OnUserActionItemClickListener? = null

    init {
        // The view is set before setLayout, which looks up the entries inside it.
        setView(R.layout.element_user_actions)
        setLayout()
    }

    fun setLayout() {
        setCounts()

        // Only a true result shows the entry, so a null settingsData hides both calendar and
        // notifications.
        if (AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.EVENTS) == true) {
            findViewById<RelativeLayout>(R.id.itemCalendar)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.itemCalendar)?.visibility = View.GONE
        }

        if (AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.NOTIFICATIONS) == true) {
            findViewById<RelativeLayout>(R.id.itemNotifications)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.itemNotifications)?.visibility = View.GONE
        }

        // The story entry gets a click listener only when the configured action list contains
        // submit story. Otherwise it is hidden and gets no listener.
        if (ConfigurationManager.getActionMenuItemTypeList().contains(Enums.ActionMenuItemType.ACTION_ITEM_SUBMIT_STORY)) {
            findViewById<RelativeLayout>(R.id.itemStory)?.setOnClickListener {
                onItemClick(Enums.ActionMenuItemType.ACTION_ITEM_SUBMIT_STORY)
            }
        } else {
            findViewById<RelativeLayout>(R.id.itemStory)?.visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.itemProfile)?.setOnClickListener {
            onItemClick(Enums.ActionMenuItemType.ACTION_ITEM_PROFILE)
        }
        findViewById<RelativeLayout>(R.id.itemFavorites)?.setOnClickListener {
            onItemClick(Enums.ActionMenuItemType.ACTION_ITEM_BOOKMARKS)
        }
        // Notifications and calendar get listeners whether or not they were hidden above.
        findViewById<RelativeLayout>(R.id.itemNotifications)?.setOnClickListener {
            onItemClick(Enums.ActionMenuItemType.ACTION_ITEM_PUSH_NOTIFICATIONS)
        }
        findViewById<RelativeLayout>(R.id.itemCalendar)?.setOnClickListener {
            onItemClick(Enums.ActionMenuItemType.ACTION_ITEM_CALENDAR)
        }

    }

    fun setCounts() {
        // In Kotlin, ?: binds tighter than >, so this reads (notificationCount ?: 0) > 0. A null
        // settings object or count hides the badge. For example, 3 shows "3" and 0 hides it.
        if (AppClass.settingsData?.notificationCount ?: 0 > 0) {
            findViewById<TextView>(R.id.tvNotifications)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNotifications)?.text =
                AppClass.settingsData?.notificationCount?.toString() ?: "0"
        } else {
            findViewById<TextView>(R.id.tvNotifications)?.visibility = View.GONE
        }
        // The bookmarks badge follows the same rule, using favoriteCount.
        if (AppClass.settingsData?.favoriteCount ?: 0 > 0) {
            findViewById<TextView>(R.id.tvBookmarks)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBookmarks)?.text =
                AppClass.settingsData?.favoriteCount?.toString() ?: "0"
        } else {
            findViewById<TextView>(R.id.tvBookmarks)?.visibility = View.GONE
        }
        // The calendar badge uses eventCount. Here the text is set before the visibility, which
        // gives the same result as the other two.
        if (AppClass.settingsData?.eventCount ?: 0 > 0) {
            findViewById<TextView>(R.id.tvCalendar)?.text =
                AppClass.settingsData?.eventCount?.toString() ?: "0"
            findViewById<TextView>(R.id.tvCalendar)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvCalendar)?.visibility = View.GONE
        }
    }

    /**
     * Does nothing while no listener is registered.
     */
    private fun onItemClick(type: Enums.ActionMenuItemType) {
        mOnUserActionItemClickListener?.onUserActionItemClick(type)
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnUserActionItemClickListener(onUserActionItemClickListener: Listeners.OnUserActionItemClickListener) {
        mOnUserActionItemClickListener = onUserActionItemClickListener
    }

}
