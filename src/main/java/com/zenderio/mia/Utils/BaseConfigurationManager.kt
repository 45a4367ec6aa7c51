package com.zenderio.mia.Utils

import com.zenderio.mia.Data.Enums
import com.zenderio.mia.UI.Fragments.BaseLoginFragment
import com.zenderio.mia.UI.Fragments.BaseUserProfileFragment

/**
 * Subclasses override these hooks to supply a flavour's login and profile screens and its profile
 * menu.
 */
abstract class BaseConfigurationManager {

    private val defaultCompanyId = ""

    open fun getLoginFragment(): BaseLoginFragment {
        return BaseLoginFragment()
    }

    open fun getUserProfileFragment(): BaseUserProfileFragment {
        return BaseUserProfileFragment()
    }

    /**
     * The array order is the order the items appear in the menu.
     */
    open fun getProfilePageMenuItems(): Array<Enums.ProfileMenuItemType> {
        return arrayOf(
            Enums.ProfileMenuItemType.MENU_SETTINGS,
            Enums.ProfileMenuItemType.MENU_TERMS,
            Enums.ProfileMenuItemType.MENU_PRIVACY,
            Enums.ProfileMenuItemType.MENU_LOGOUT,
            Enums.ProfileMenuItemType.MENU_DELETE_PROFILE
        )
    }

    /**
     * The Countly app key; each flavour supplies its own.
     */
    open fun getCountlyAppID(): String {
        return ""
    }

    /**
     * Both sides are fixed strings, so isMia always returns true and isVia and isDM always return
     * false.
     */
    fun isMia(): Boolean {
        return "mia".equals("mia", true)
    }

    fun isVia(): Boolean {
        return "mia".equals("via", true)
    }

    fun isDM(): Boolean {
        return "mia".equals("dm", true)
    }
}
