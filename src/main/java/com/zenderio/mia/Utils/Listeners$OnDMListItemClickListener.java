package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelArticleListItem;

import java.util.List;

/**
 * Callback for list item clicks
 */

public interface Listeners$OnDMListItemClickListener {

    /**
     * Click event caused by the RecyclerView in ListViewAdapter.
     *
     * @param position - position of selected item in list.
     * @param items    - list of items.
     */

    void onDMListItemClick(int position, List<ObjectModelArticleListItem> items);
}
