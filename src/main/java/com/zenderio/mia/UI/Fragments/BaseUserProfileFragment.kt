/*
 * Profile screen that fills in the current user's photo, name, department and location from
 * AppClass state and builds a menu from ConfigurationManager's item list. Both steps run from
 * onViewCreated, and each reads its views through the fragment's view. Menu clicks are forwarded
 * to mMenuClickListener as the item type. Logout and delete-profile first open a confirmation
 * dialog and are forwarded only on the positive button; every other item is forwarded at once.
 */
package com.zenderio.mia.UI.Fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.BorderImageView
import com.zenderio.mia.UI.Elements.ProfileMenuItemHolder
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.config
import com.squareup.picasso.Picasso

open class BaseUserProfileFragment : GlobalFragment() {

    /**
     * Set by the host to handle menu choices; while it is null, clicks and confirmations have no
     * effect.
     */
    var mMenuClickListener: Listeners.OnUserProfileMenuClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.profile_current_user, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recorded each time the view is created, not once per fragment.
        Analytics.trackScreen("profile")

        setData()
        setMenuItems()
    }

    /**
     * Open for subclasses; with no profile loaded, every text falls back to the not-defined string
     * and the default image.
     */
    open fun setData() {
        //Set profile photo
        if (AppClass.userProfile?.image?.validate() == true) {
            Picasso.get()
                .load(AppClass.userProfile?.image?.imageUri)
                .centerInside()
                .fit()
                .into(view?.findViewById<BorderImageView>(R.id.ivImage))
        } else {
            Picasso.get()
                .load(R.drawable.profile_image_default_icon)
                .into(view?.findViewById<BorderImageView>(R.id.ivImage))
        }

        view?.findViewById<AppCompatImageView>(R.id.profileHeaderBackground)?.imageTintList =
            ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)

        // Location shows only when isMia() is true and the settings report the LOCATIONS feature;
        // missing settings hide it.
        view?.findViewById<TextView>(R.id.tvLocation)?.visibility =
            if (ConfigurationManager.isMia())
                if (AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.LOCATIONS) == true) {
                    View.VISIBLE
                } else View.GONE
            else View.GONE

        // Department shows only when the settings list at least one department.
        view?.findViewById<TextView>(R.id.tvDepartment)?.visibility =
            if (AppClass.settingsData?.departments.isNullOrEmpty()) View.GONE else View.VISIBLE

        view?.findViewById<TextView>(R.id.tvName)?.text =
            AppClass.userProfile?.name ?: getString(R.string.profile_notDefined)

        view?.findViewById<TextView>(R.id.tvDepartment)?.text =
            AppClass.userProfile?.department?.name ?: getString(R.string.profile_notDefined)

        // With no location name, didSetLocation picks between the all-locations string and the
        // not-defined string.
        view?.findViewById<TextView>(R.id.tvLocation)?.text =
            AppClass.userProfile?.location?.name ?: if (config.didSetLocation) getString(R.string.profile_locations_dialog_all)
            else getString(R.string.profile_notDefined)
    }

    protected fun setMenuItems() {
        // Clearing first lets setMenuItems run again without duplicating items.
        view?.findViewById<LinearLayout>(R.id.elementsHolder)?.removeAllViews()
        for (menuItemType in ConfigurationManager.getProfilePageMenuItems()) {
            // requireView throws if the view is absent, unlike the null-safe view lookups around
            // it.
            val menuItem =
                ProfileMenuItemHolder(requireView().findViewById<LinearLayout>(R.id.elementsHolder).context)
            menuItem.setMenuItem(menuItemType, -1)
            menuItem.setOnClickListener(View.OnClickListener {
                // menuItemType is captured per iteration, so each listener keeps its own item.
                when (menuItemType) {
                    Enums.ProfileMenuItemType.MENU_LOGOUT -> AlertDialogHolder.show(
                        context,
                        Enums.AlertDialogCode.DIALOG_LOGOUT
                    ) { button ->
                        when (button) {
                            // Only the positive button forwards; any other button closes without
                            // action.
                            Enums.AlertDialogButton.BUTTON_POSITIVE -> mMenuClickListener?.onUserProfileMenuClick(Enums.ProfileMenuItemType.MENU_LOGOUT)
                            else -> {}
                        }
                    }
                    Enums.ProfileMenuItemType.MENU_DELETE_PROFILE -> AlertDialogHolder.show(
                        context,
                        Enums.AlertDialogCode.DIALOG_RESET_PROFILE
                    ) { button ->
                        when (button) {
                            Enums.AlertDialogButton.BUTTON_POSITIVE -> mMenuClickListener?.onUserProfileMenuClick(Enums.ProfileMenuItemType.MENU_DELETE_PROFILE)
                            else -> {}
                        }
                    }
                    else -> mMenuClickListener?.onUserProfileMenuClick(menuItemType)
                }
            })
            view?.findViewById<LinearLayout>(R.id.elementsHolder)?.addView(menuItem)
        }
    }
}
