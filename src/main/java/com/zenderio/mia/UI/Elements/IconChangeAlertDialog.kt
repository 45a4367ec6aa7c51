/*
 * A fixed dialog that shows a new app icon and offers to restart now or later, styled with its own
 * dialog theme.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners

class IconChangeAlertDialog(context: Context, icon: Int, listener: Listeners.OnAlertDialogClickListener?) : GlobalAlertDialog(context, R.style.IconChangeDialogTheme) {

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.element_dialog_icon_change, null)
        val iconView = view.findViewById<AppCompatImageView>(R.id.iconImageView)

        setView(view)
        setTitle(R.string.info_app_icon_change_title)
        iconView.setImageResource(icon)
        // Back presses and outside taps cannot close it, so one of the two buttons must be chosen.
        setCancelable(false)
        // Later only dismisses the dialog; the listener is not told.
        setNegativeButton(R.string.button_later) { dialog, _ -> dialog.dismiss() }
        // Restart reports BUTTON_POSITIVE to the listener, if one was given.
        setPositiveButton(R.string.button_restart) { _, _ -> listener?.onClick(Enums.AlertDialogButton.BUTTON_POSITIVE) }
    }
}
