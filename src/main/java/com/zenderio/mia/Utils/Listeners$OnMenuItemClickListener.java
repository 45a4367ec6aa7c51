package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelCategory;

/**
 * Listeners / Fragments
 */

public interface Listeners$OnMenuItemClickListener {

    /**
     * Click event caused by the sidebar buttons click
     */

    void onMenuItemClick(ObjectModelCategory category);
}
