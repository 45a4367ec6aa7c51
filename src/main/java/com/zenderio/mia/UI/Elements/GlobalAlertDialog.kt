/*
 * An AlertDialog.Builder base whose show() tints the dialog buttons: gray when disabled, the app's
 * default color otherwise. It also skips displaying the dialog when it can tell the owning
 * Activity is finishing. Subclasses build their content in their constructors and rely on this
 * show().
 */
package com.zenderio.mia.UI.Elements

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.zenderio.mia.Data.GlobalParameters

open class GlobalAlertDialog : AlertDialog.Builder {

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    override fun show(): AlertDialog {

        val dialog = create()

        // Buttons only exist once the dialog is showing, so the tint is applied in the show
        // listener.
        dialog.setOnShowListener {

            // Set colorStateList
            val colorStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            )

            // The order must match colorStates. The empty state set matches every state, so it has
            // to come last, or disabled buttons would never turn gray.
            val colors = intArrayOf(
                GlobalParameters.COLOR_GRAY,
                GlobalParameters.COLOR_MIA_DEFAULT
            )

            val colorStateList = ColorStateList(colorStates, colors)

            // Update to buttons
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(colorStateList)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(colorStateList)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(colorStateList)
        }
        // Only a ContextThemeWrapper whose base is an Activity can be detected. Any other context
        // always shows the dialog.
        val contextWrapper = if (context is ContextThemeWrapper) context as ContextThemeWrapper? else null
        val baseContext = contextWrapper?.baseContext
        val activity = if (baseContext is Activity) baseContext else null

        if (activity == null || !activity.isFinishing) dialog.show()

        // The dialog is returned even when it was not shown.
        return dialog
    }
}
