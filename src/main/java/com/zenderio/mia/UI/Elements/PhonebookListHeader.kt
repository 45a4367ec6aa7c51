/*
 * Shows one section header in the phonebook list: init inflates the header layout through setView,
 * and onDataReady writes the header's title into tvHeaderName, leaving it blank when the title is
 * null.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.zenderio.mia.Models.ObjectModelContactHeader
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem

class PhonebookListHeader(context: Context?, attrs: AttributeSet? = null) : RelativeListItem<ObjectModelContactHeader, PhonebookListHeader, GlobalListItemListener<PhonebookListHeader>>(context, attrs) {

    init {
        setView(R.layout.element_phonebook_list_header)

    }

    override fun onDataReady(data: ObjectModelContactHeader) {
        findViewById<TextView>(R.id.tvHeaderName).text = data.headerTitle ?: ""
    }

}
