/*
 * A text-entry dialog for editing a first name, last name or phone number, which passes the typed
 * text back through an OnEditDialogClickListener. The constructor inflates the field, sets its
 * keyboard type, and wires the buttons and the dismiss callback. show() then stores a weak
 * reference to the created dialog. Only after that can the positive button be looked up. From then
 * on, every text change and every keyboard NEXT/DONE action checks that button's enabled state
 * against the minimum length for the dialog type.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import java.lang.ref.WeakReference

class EditTextAlertDialog(context: Context, private val mDialogType: Enums.ProfileEditDialogType, text: String?, private val mDialogClickListener: Listeners.OnEditDialogClickListener?) : GlobalAlertDialog(context), DialogInterface.OnClickListener, TextWatcher {

    /**
     * Stays null until show() runs, so the text watcher and editor action do nothing before then;
     * the weak reference avoids holding the dialog alive from this builder.
     */
    private var dialogRef: WeakReference<AlertDialog>? = null
    private var mEditText: AppCompatEditText? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.element_edittext, null)
        mEditText = view.findViewById(R.id.editText) as AppCompatEditText
        // The text is set before the watcher is attached, and the button does not exist yet
        // anyway; show() computes the initial enabled state instead.
        mEditText?.setText(text ?: "")
        mEditText?.addTextChangedListener(this)
        mEditText?.backgroundTintList = ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)
        setView(view)

        if (mDialogType == Enums.ProfileEditDialogType.EDIT_FIRSTNAME) {
            mEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            mEditText?.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else if (mDialogType == Enums.ProfileEditDialogType.EDIT_LASTNAME) {
            mEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            mEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
        } else if (mDialogType == Enums.ProfileEditDialogType.EDIT_PHONE) {
            mEditText?.inputType = InputType.TYPE_CLASS_PHONE
            mEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // The keyboard action acts like a tap on the positive button, so it obeys the same length
        // rule.
        mEditText?.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                dialogRef?.get()?.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
                    // When the button is disabled, false is returned and the editor keeps its
                    // default handling of the action.
                    if (it.isEnabled) {
                        it.performClick()
                        return@setOnEditorActionListener true
                    }
                }
            }
            return@setOnEditorActionListener false
        }

        setTitle(mDialogType.getTitle())
        setPositiveButton(mDialogType.getButtonPositive(), this)
        setNegativeButton(R.string.button_cancel, this)
        // AlertDialog also dismisses after a button press, so the listener gets the button event
        // first and then this DIALOG_DISMISS event with empty text.
        setOnDismissListener {

            mDialogClickListener?.onEditDialogClick(Enums.AlertDialogButton.DIALOG_DISMISS, "")
        }

        // Focuses the inflated view so the field is ready for input once the keyboard appears.
        view.requestFocusFromTouch()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

        when (which) {

            DialogInterface.BUTTON_POSITIVE -> mDialogClickListener?.onEditDialogClick(Enums.AlertDialogButton.BUTTON_POSITIVE, mEditText?.text?.toString() ?: "")
            DialogInterface.BUTTON_NEGATIVE -> mDialogClickListener?.onEditDialogClick(Enums.AlertDialogButton.BUTTON_NEGATIVE, mEditText?.text?.toString() ?: "")
            DialogInterface.BUTTON_NEUTRAL -> mDialogClickListener?.onEditDialogClick(Enums.AlertDialogButton.BUTTON_NEUTRAL, mEditText?.text?.toString() ?: "")
        }
    }

    /**
     * Extends the base show() with an always-visible soft keyboard and the first enabled-state
     * check for the positive button.
     */
    override fun show(): AlertDialog {

        val dialog = super.show()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialogRef = WeakReference(dialog)
        buttonDoneStatus()
        return dialog
    }

    // Minimum text length required to enable the positive button
    private fun buttonCheck() = when (mDialogType) {
        // The length check reads as (length ?: 0) >= 3, so a missing field counts as 0. For
        // example, "Ann" enables the button and "Al" does not.
        Enums.ProfileEditDialogType.EDIT_FIRSTNAME -> mEditText?.text?.length ?: 0 >= 3
        Enums.ProfileEditDialogType.EDIT_LASTNAME -> mEditText?.text?.length ?: 0 >= 3
        // A phone number needs at least 10 characters. Any other dialog type hits the else branch
        // and keeps the positive button disabled.
        Enums.ProfileEditDialogType.EDIT_PHONE -> mEditText?.text?.length ?: 0 >= 10
        else -> false
    }

    private fun buttonDoneStatus() {

        dialogRef?.get()?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = buttonCheck()
    }

    /**
     * Runs after every edit, so deleting below the minimum disables the button again at once.
     */
    override fun afterTextChanged(s: Editable?) = buttonDoneStatus()
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
