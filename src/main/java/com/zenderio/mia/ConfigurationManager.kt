/*
 * Supplies Mia-specific settings on top of BaseConfigurationManager: the splash fragment, the
 * action-menu entries and the Countly app id.
 */
package com.zenderio.mia

import com.zenderio.mia.Data.Enums.ActionMenuItemType
import com.zenderio.mia.UI.Fragments.BaseSplashFragment
import com.zenderio.mia.UI.MiaSplashFragment
import com.zenderio.mia.Utils.BaseConfigurationManager

object ConfigurationManager : BaseConfigurationManager() {

    fun getSplashFragment(): BaseSplashFragment {
        return MiaSplashFragment()
    }

    /**
     * Builds a new mutable list on each call, so a caller can change it without affecting later
     * calls; entries appear in this order.
     */
    fun getActionMenuItemTypeList(): MutableList<ActionMenuItemType> {
        return mutableListOf(
                ActionMenuItemType.ACTION_ITEM_SUBMIT_STORY,
                ActionMenuItemType.ACTION_ITEM_PROFILE,
                ActionMenuItemType.ACTION_ITEM_CALENDAR,
                ActionMenuItemType.ACTION_ITEM_BOOKMARKS,
                ActionMenuItemType.ACTION_ITEM_PUSH_NOTIFICATIONS
        )
    }

    override fun getCountlyAppID(): String {
        return "YOUR_COUNTLY_APP_ID"
    }
}
