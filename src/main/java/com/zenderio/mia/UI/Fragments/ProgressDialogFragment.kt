/*
 * Shows an indeterminate progress dialog with a message that the user cannot dismiss, since both
 * the fragment and the dialog are set non-cancelable. The message starts as the loading_text
 * string, and setMessage replaces it. setMessage only takes effect when called before
 * onCreateDialog, which reads the field once.
 */
package com.zenderio.mia.UI.Fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class ProgressDialogFragment : DialogFragment() {

    private var message: String? = applicationContext.getString(R.string.loading_text)

    fun setMessage(message: String?) {
        this.message = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val progressDialog = ProgressDialog(activity)
        setStyle(STYLE_NO_TITLE, theme)
        // An invalid message, such as one set to null through setMessage, falls back to
        // loading_text.
        message =
            if (message.valid()) message
            else applicationContext.getString(R.string.loading_text)
        progressDialog.setMessage(message)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        return progressDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
