/*
 * Builds GlobalAlertDialog instances either from an AlertDialogCode preset or from explicit
 * strings, and shows them. Both show overloads go through create, which adds only the buttons
 * whose labels are non-null and routes each button press and the dismissal to one optional
 * callback. A dialog is shown only when the context is an Activity that is not finishing.
 */
package com.zenderio.mia.UI.Elements

import android.app.Activity
import android.content.Context
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.getApplicationContext

object AlertDialogHolder {

    fun show(context: Context?, code: Enums.AlertDialogCode, appendText: String? = null, action: ((button: Enums.AlertDialogButton) -> Unit)? = null) {
        // With appendText, the support-contact message plus a space and that text replaces the
        // code's own text; the code's title and buttons stay.
        val text = if (appendText != null) context?.getString(R.string.alert_support_contact_message) + " " + appendText else code.text

        val dialog = create(context, code.title, text, code.positiveButton, code.negativeButton, code.neutralButton, action)
        if (dialog != null && context != null && context is Activity && !context.isFinishing)
            dialog.show()
    }

    /**
     * The positive label defaults to the button_ok string, read at call time, so only an explicit
     * null leaves the dialog without a positive button.
     */
    fun show(context: Context?, title: String? = null, message: String? = null, positiveType: String? = getApplicationContext().getString(R.string.button_ok), negativeType: String? = null, neutralType: String? = null, action: ((button: Enums.AlertDialogButton) -> Unit)? = null) {

        val dialog = create(context, title, message, positiveType, negativeType, neutralType, action)
        if (dialog != null && context != null && context is Activity && !context.isFinishing)
            dialog.show()
    }

    private fun create(context: Context?, title: String?, message: String?, positiveType: String?, negativeType: String?, neutralType: String?, action: ((button: Enums.AlertDialogButton) -> Unit)?): GlobalAlertDialog? {
        // A null context yields no dialog, so both show overloads then do nothing.
        context ?: return null

        val dialog = GlobalAlertDialog(context)
        title?.let { dialog.setTitle(it) }
        message?.let { dialog.setMessage(it) }
        // Each button passes its own type to action before dismissing, so the callback learns
        // which button closed the dialog.
        positiveType?.let { dialog.setPositiveButton(it) { dialogInterface, _ -> action?.invoke(Enums.AlertDialogButton.BUTTON_POSITIVE); dialogInterface.dismiss() } }
        neutralType?.let { dialog.setNeutralButton(it) { dialogInterface, _ -> action?.invoke(Enums.AlertDialogButton.BUTTON_NEUTRAL); dialogInterface.dismiss() } }
        negativeType?.let { dialog.setNegativeButton(it) { dialogInterface, _ -> action?.invoke(Enums.AlertDialogButton.BUTTON_NEGATIVE); dialogInterface.dismiss() } }
        dialog.setOnDismissListener { action?.invoke(Enums.AlertDialogButton.DIALOG_DISMISS) }

        return dialog
    }
}
