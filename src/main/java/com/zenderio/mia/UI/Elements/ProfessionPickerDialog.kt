/*
 * Shows the names of the given departments as a selectable list and passes the chosen
 * ObjectModelDepartment to the listener. A cancel button only dismisses the dialog.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.widget.ArrayAdapter
import com.zenderio.mia.Models.ObjectModelDepartment
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener

class ProfessionPickerDialog(
        context: Context,
        title: String,
        private val data: List<ObjectModelDepartment>,
        private var mDialogClickListener: GlobalListItemListener<ObjectModelDepartment>?) : GlobalAlertDialog(context) {
    private var mProfessionAdapter: ArrayAdapter<String>? = null

    init {
        setTitle(title)
        // The items are built in the same order as data, so the clicked position `which` indexes
        // straight back into data. A null name shows as an empty row.
        val items: MutableList<String> = ArrayList(data.size)
        for (department in data) {
            items.add(department.name ?: "")
        }
        mProfessionAdapter = ArrayAdapter(context, android.R.layout.select_dialog_item, items)
        setAdapter(mProfessionAdapter) { _, which -> mDialogClickListener?.onListItemClick(data[which]) }
        setNegativeButton(this.context.getString(R.string.button_cancel)) { di, _ ->
            di.dismiss()
        }
    }
}
