package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelSearch;

/**
 * Callback for selected item on search screen
 */

public interface Listeners$OnSearchItemClickedListener {

    /**
     * Click event caused by the search item
     */

    void onSearchItemClick(ObjectModelSearch objectModelSearch);
}
