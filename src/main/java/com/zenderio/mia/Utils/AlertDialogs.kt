package com.zenderio.mia.Utils

import android.content.Context
import android.content.Intent
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.mia.UI.Activity.ArticleIntentActivity
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

/**
 * The dialog lists each missing profile field under a common message, and the positive button
 * opens profile editing.
 */
object AlertDialogs {
    fun showIncompleteProfileDialog(context: Context) {
        // In the Via flavour the raw text values are checked. Elsewhere each entry is already a
        // flag saying whether that requirement is met.
        val errorsMap = if (ConfigurationManager.isVia()) {
            mapOf<String, Any?>(
                Pair(
                    context.getString(R.string.alert_commenting_disabled_missing_name),
                    AppClass.userProfile?.name
                ),
                Pair(
                    context.getString(R.string.alert_commenting_disabled_missing_username),
                    AppClass.userProfile?.displayName
                ),
                Pair(
                    context.getString(R.string.alert_commenting_disabled_missing_email),
                    AppClass.userProfile?.email
                ),
            )
        } else {
            // The department counts as satisfied when no departments are configured (null or empty
            // list) or the user has one.
            mapOf<String, Any?>(
                Pair(
                    context.getString(R.string.alert_commenting_disabled_missing_name),
                    !AppClass.userProfile?.name.isNullOrBlank()
                ),
                Pair(
                    context.getString(R.string.alert_commenting_disabled_missing_department),
                    (AppClass.settingsData?.departments?.isEmpty() != false)
                        || AppClass.userProfile?.department != null
                )
            )
        }

        // Text fields are missing when not valid, flags when false
        val incompleteProfileMessagePart =
            context.getString(R.string.alert_commenting_disabled_message) +
                errorsMap.filter { (_, value) ->
                    if (value is Boolean) !value else !(value as String?).valid()
                }.keys.joinToString("\n")

        // The positive button is "edit profile". Cancel needs no action.
        AlertDialogHolder.show(
            context,
            context.getString(R.string.alert_commenting_disabled_title),
            incompleteProfileMessagePart,
            context.getString(R.string.profile_menu_edit),
            context.getString(R.string.button_cancel),
        ) {
            if (it === Enums.AlertDialogButton.BUTTON_POSITIVE) {
                // The whole profile is passed under the "userID" extra.
                val editProfileIntent =
                    Intent(context, ArticleIntentActivity::class.java)
                        .putExtra("userID", AppClass.userProfile)
                context.startActivity(editProfileIntent)
            }
        }
    }
}
