/*
 * Adapter for the phonebook list that also supplies the fast scroller's bubble text: headers show
 * their title, and contacts show the first letter of their first name.
 */
package com.zenderio.mia.UI.Fragments

import com.l4digital.fastscroll.FastScroller
import com.zenderio.mia.Models.ObjectModelContact
import com.zenderio.mia.Models.ObjectModelContactHeader
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter

class PhonebookFastScrollAdapter(list: List<ItemViewType>) : ToolkitDelegationAdapter(list),
    FastScroller.SectionIndexer {

    override fun getSectionText(position: Int): String {
        // A missing item, null fields, an empty name or any other item type all give an empty
        // string.
        val item = items?.get(position)
        return item?.let {
            if (it is ObjectModelContactHeader) {
                return it.headerTitle ?: ""
            } else if (it is ObjectModelContact) {
                return it.firstName?.firstOrNull()?.toString() ?: ""
            }
            ""
        } ?: ""
    }
}
