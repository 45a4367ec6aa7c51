package com.zenderio.mia.Utils;

import com.zenderio.mia.Data.Enums$ActionMenuItemType;

/**
 * Callback for user action buttons.
 */

public interface Listeners$OnUserActionItemClickListener {

    /**
     * Click event caused by the selected item
     */

    void onUserActionItemClick(Enums$ActionMenuItemType actionMenuItemType);
}
