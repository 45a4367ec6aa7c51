package com.zenderio.mia.Utils;

import com.zenderio.mia.Data.Enums$ProfileMenuItemType;

/**
 * Callback for the user profile menu
 */

public interface Listeners$OnUserProfileMenuClickListener {

    /**
     * Click event caused by the user profile menu buttons click
     */

    void onUserProfileMenuCLick(Enums$ProfileMenuItemType profileMenuItemType);
}
