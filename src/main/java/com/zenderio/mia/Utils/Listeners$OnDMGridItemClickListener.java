package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelArticleListItem;

import java.util.List;

/**
 * Callback for grid item clicks
 */

public interface Listeners$OnDMGridItemClickListener {

    /**
     * Click event caused by the images in grid adapter.
     *
     * @param position - position of selected image in list.
     * @param items    - list of items.
     */

    void onDmGridItemClick(int position, List<ObjectModelArticleListItem> items);
}
