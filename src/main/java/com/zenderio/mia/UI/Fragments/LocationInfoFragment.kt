/*
 * Lets the user pick a company location from the cached settings, save it to their profile and
 * then tell a listener the step is done. Tapping the label opens a picker, and the choice is kept
 * in pickedLocation. Save goes straight to the listener when nothing is picked. Otherwise it posts
 * a profile request that carries only the location. After a save, the listener runs once the
 * settings reload succeeds, or when the user takes the negative button on an error dialog.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelCompanyLocation
import com.zenderio.mia.Models.ObjectModelDepartment
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.ProfessionPickerDialog
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationInfoFragment : GlobalFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.fragment_set_location, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatTextView?>(R.id.tvLocationPick)?.setOnClickListener { showLocationPicker() }
        view.findViewById<MainButtonHolder?>(R.id.btSave)?.setOnClickListener { saveLocation() }
    }

    /**
     * Null means nothing is picked yet or the pick was cleared. The save's onResponse reads this
     * field when the reply arrives, so it stores whatever is picked at that moment, not a copy of
     * what was sent.
     */
    private var pickedLocation: ObjectModelCompanyLocation? = null

    private fun saveLocation() {
        // Nothing picked: move on without saving
        if (pickedLocation == null) {
            locationSetListener?.invoke()
            return
        }

        val user = ObjectModelUserProfile()
        // The elvis is needed because a mutable property can't be smart-cast after the null check.
        // It also returns if the field turned null in between.
        user.location = pickedLocation ?: return
        val multipartBody = user.createUserProfileRequest()

        // When the request is empty, nothing is sent, no progress is shown and the listener is not
        // called.
        if (multipartBody.isNotEmpty()) {
            showDialogProgress(getString(R.string.profile_saving_status_loading))

            Network.API.postProfileMultipart(multipartBody).enqueue(object : Callback<BackendResponse<EmptyModel>> {
                override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {
                    hideDialogProgress()
                    LogUtil.log("USER UPDATE", "OK")
                    // Only a successful save reaches here (Network.API hands error statuses to
                    // onFailure), so the cached profile takes the saved location.
                    AppClass.userProfile?.location = pickedLocation
                    // The listener is held back until refreshSettings has stored the reloaded
                    // settings.
                    refreshSettings()
                }

                override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {
                    hideDialogProgress()
                    LogUtil.log("USER UPDATE", "FAIL: ${t.message}")
                    AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_TRY_AGAIN) {
                        // Only the negative button lets the flow go on without the save. Any other
                        // button leaves pickedLocation as it is, so Save can be tapped again.
                        if (it == Enums.AlertDialogButton.BUTTON_NEGATIVE) locationSetListener?.invoke()
                    }
                }
            })
        }
    }

    private fun refreshSettings() {
        Network.API.getSettings().enqueue(object : Callback<BackendResponse<ObjectModelSettings>> {
            override fun onResponse(
                call: Call<BackendResponse<ObjectModelSettings>>,
                response: Response<BackendResponse<ObjectModelSettings>>
            ) {
                hideDialogProgress()
                // Error statuses and a missing body go to onFailure, so the cached settings are
                // replaced only by the ones received.
                AppClass.settingsData = response.body()?.data

                // Notify the listener after a short delay
                wait(500) {
                    locationSetListener?.invoke()
                }
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelSettings>>, t: Throwable) {
                hideDialogProgress()
                AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_TRY_AGAIN) {
                    if (it == Enums.AlertDialogButton.BUTTON_NEGATIVE) locationSetListener?.invoke()
                }
            }
        })
    }

    private fun showLocationPicker() {
        activity?.apply {
            // Missing settings give an empty list, so the picker still opens with nothing to
            // choose.
            val locations: List<ObjectModelDepartment> = AppClass.settingsData?.locations ?: emptyList()
            ProfessionPickerDialog(
                this,
                getString(R.string.profile_locations_dialog_title),
                locations,
                object : GlobalListItemListener<ObjectModelDepartment> {
                    override fun onListItemClick(department: ObjectModelDepartment?) {
                        // A null item clears the pick, so Save then skips the request. Otherwise
                        // the department is wrapped with the company ID from settings, or with an
                        // empty string when that is absent.
                        pickedLocation = if (department == null) null else ObjectModelCompanyLocation(department, AppClass.settingsData?.company?.ID ?: "")
                        // This is qualified with the fragment because inside apply the receiver is
                        // the activity. The label shows the picked name, or is emptied when the
                        // pick is cleared.
                        this@LocationInfoFragment.view?.findViewById<AppCompatTextView?>(R.id.tvLocationPick)?.text = department?.name
                    }
                }
            ).show()
        }
    }

    /**
     * Held strongly: the caller keeps no other reference to the callback.
     */
    private var locationSetListener: (() -> Unit)? = null
    /**
     * This replaces any earlier listener. The listener is invoked when Save runs with nothing
     * picked, after both the save and the settings reload succeed, or on the negative button of
     * either error dialog.
     */
    fun setLocationSetListener(listener: () -> Unit) {
        locationSetListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
