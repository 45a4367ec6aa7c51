/*
 * Shows a contact's email address in the phone-number row of GlobalPhonebookContactHolder, reusing
 * that row's number text and call button for an email entry.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.TextView

import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelContactNumber
import com.zenderio.mia.R

class PhonebookEmailHolder(context: Context?, attrs: AttributeSet? = null): GlobalPhonebookContactHolder (context, attrs) {

    override fun onDataReady(data: ObjectModelContactNumber) {
        // The base binding runs first so that the text, size, color, icon and tint set below
        // replace whatever it applied; the address is read from the phone field and shown blank
        // when it is null.
        super.onDataReady(data)
        findViewById<TextView>(R.id.tvPhoneNumber).text = data.phone ?: ""
        findViewById<TextView>(R.id.tvPhoneNumber).textSize = 18F
        findViewById<TextView>(R.id.tvPhoneNumber).setTextColor(GlobalParameters.COLOR_BLACK)
        findViewById<ImageButton>(R.id.btCall).setImageResource(android.R.drawable.ic_dialog_email)
        findViewById<ImageButton>(R.id.btCall).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.miaBlueHighlight))
    }
}
