/*
 * Builds a privacy-policy dialog that cannot be cancelled, with agree and disagree buttons that
 * report to the listener as BUTTON_POSITIVE and BUTTON_NEUTRAL. The buttons do not close the
 * dialog themselves. show() keeps a weak reference to the dialog it creates so that dismiss() can
 * close it later. Calling dismiss() before show(), or after the dialog has been collected, does
 * nothing.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zenderio.mia.Data.Enums.AlertDialogButton
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners.OnAlertDialogClickListener
import java.lang.ref.WeakReference

class PrivacyPolicyAlertDialog(context: Context, listener: OnAlertDialogClickListener?) : GlobalAlertDialog(context) {
    /**
     * Stays null until show() runs; the weak reference keeps this builder from holding the shown
     * dialog alive.
     */
    private var dialogRef: WeakReference<AlertDialog>? = null

    init {
        // Back presses and outside touches cannot close the dialog, so the user has to press one
        // of the two buttons.
        setCancelable(false)
        val view = LayoutInflater.from(context).inflate(R.layout.element_dialog_privacy_policy, null)

        // The lookups are nullable, so if the layout lacks a button its styling and listener are
        // simply skipped.
        val agreeButton = view.findViewById<MainButtonHolder?>(R.id.btAgree)
        val disagreeButton = view.findViewById<MainButtonHolder?>(R.id.btDisagree)

        agreeButton?.setBackgroundColor(GlobalParameters.COLOR_MIA_DEFAULT)
        agreeButton?.setButtonTextColor(GlobalParameters.COLOR_WHITE)

        disagreeButton?.setButtonTextColor(GlobalParameters.COLOR_MIA_DEFAULT)

        disagreeButton?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        agreeButton?.setOnClickListener { listener?.onClick(AlertDialogButton.BUTTON_POSITIVE)}
        disagreeButton?.setOnClickListener { listener?.onClick(AlertDialogButton.BUTTON_NEUTRAL)}

        setView(view)
    }

    override fun show(): AlertDialog {
        val dialog = super.show()
        dialogRef = WeakReference(dialog)
        return dialog
    }

    fun dismiss() {
        dialogRef?.get()?.dismiss()
    }

}
