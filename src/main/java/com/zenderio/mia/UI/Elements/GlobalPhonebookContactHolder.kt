/*
 * A list row for one contact phone number. It shows the entry's title, and the call button
 * forwards a click on this holder to the base item's onClick. A long press copies the phone number
 * to the clipboard as plain text and briefly shows a "copied" label. The label's color is set
 * once, at construction.
 */
package com.zenderio.mia.UI.Elements

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.ImageButton
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelContactNumber
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.RelativeListItem

open class GlobalPhonebookContactHolder(context: Context?, attrs: AttributeSet?) : RelativeListItem<ObjectModelContactNumber, GlobalPhonebookContactHolder, GlobalListItemListener<GlobalPhonebookContactHolder>>(context, attrs) {

    init {
        setView(R.layout.element_phonebook_phone)

        findViewById<TextView>(R.id.tvCopied)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)

        setOnLongClickListener {

            // With no bound data or no phone, nothing is copied, but the long press is still
            // consumed.
            mData?.let {

                it.phone?.let { phone ->

                    context?.let {

                        (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.setPrimaryClip(ClipData.newPlainText("phone_number", phone))
                    }

                    findViewById<TextView>(R.id.tvCopied)?.visibility = View.VISIBLE
                    // Hide the copied label after a short delay
                    postDelayed({ findViewById<TextView>(R.id.tvCopied)?.visibility = View.GONE }, 1600)
                }
            }
            true
        }
    }

    override fun onDataReady(data: ObjectModelContactNumber) {

        // Only the title is shown; the number itself is only reachable through the copy action.
        findViewById<TextView>(R.id.tvPhoneTitle).setText(data.title ?: "")
        // Re-binding replaces the previous click listener, so each row reports only its current
        // data.
        findViewById<ImageButton>(R.id.btCall).setOnClickListener { onClick(this) }
    }
}
