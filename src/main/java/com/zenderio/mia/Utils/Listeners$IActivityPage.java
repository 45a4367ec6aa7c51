package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelArticleListItem;

/**
 * Listeners / Interfaces
 */

public interface Listeners$IActivityPage {

    /**
     * Check items
     *
     * @param dmArticleId - id of datamanageer item
     * @return - object model article list item
     */

    ObjectModelArticleListItem checkItem(String dmArticleId);

    /**
     * Get position
     *
     * @return - position
     */

    int currentPage();
}
