/*
 * Shows one user profile and, unless the fragment is blocked, lets the user edit it and save the
 * changes to the backend. The caller must set userToDisplay and call setBlocked before onCreate,
 * because onCreate decides whether to keep that profile or replace it with a copy of
 * AppClass.userProfile. setData fills the views from userToDisplay, and the click listeners set in
 * displayData open dialogs that write each change into mUserEdit and onto the screen. When the
 * user leaves, onBackPressed turns mUserEdit into request params, merges the changes into
 * AppClass.userProfile before uploading, restores a backup if the upload fails, and may reload
 * settings. mSyncCallback runs at each point where the save flow ends or the user gives up.
 */
package com.zenderio.mia.UI.Fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelCompanyLocation
import com.zenderio.mia.Models.ObjectModelDepartment
import com.zenderio.mia.Models.ObjectModelImage
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.BorderImageView
import com.zenderio.mia.UI.Elements.EditTextAlertDialog
import com.zenderio.mia.UI.Elements.ProfessionPickerDialog
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.soundcloud.android.crop.Crop
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileOverviewFragment : GlobalFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Collects only the fields the user changed in this session. Its request params decide in
     * onBackPressed whether anything is uploaded, and its non-null fields are merged into
     * AppClass.userProfile.
     */
    val mUserEdit = ObjectModelUserProfile()
    /**
     * The profile that setData draws. In edit mode it is a copy of AppClass.userProfile, so edits
     * reach the global profile only through updateLocalUser.
     */
    var userToDisplay: ObjectModelUserProfile = ObjectModelUserProfile()
    /**
     * When true the screen is read-only: displayData sets no click listeners, setData hides empty
     * rows, and onBackPressed returns false without saving.
     */
    private var mBlocked: Boolean = false
    /**
     * Invoked when saving ends: there was nothing to upload, the upload and any settings refresh
     * finished, or the user chose the negative button in an error dialog.
     */
    var mSyncCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there is no global profile, userToDisplay stays as the caller assigned it.
        if(AppClass.userProfile != null) {
            // Edit mode always takes a fresh copy. Blocked mode takes a copy only when the caller
            // passed no profile with an ID, so a passed-in profile is kept.
            if(!mBlocked || userToDisplay.ID == null) {
                userToDisplay = AppClass.userProfile?.copy() ?: ObjectModelUserProfile()
            }
        }

        // Required for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.profile_overview, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // displayData needs the inflated view, which exists only from this point on.
        displayData()

        if(mBlocked) {
            // The screen name depends on the mode, so read-only views and edit sessions are
            // tracked apart.
            Analytics.trackScreen("profile_overview")
        } else {
            Analytics.trackScreen("profile_edit")
        }
    }

    private fun displayData() {
        if(activity == null) return

        // While isLoading reports true, nothing is drawn and no listeners are set.
        if(isLoading()) return

        setData()

        // One picker, opened on today's date, serves both the birthday row and the work-since row.
        // The fragment tag passed to show tells them apart in onDateSet.
        val now = Calendar.getInstance(Locale.GERMAN)
        val dpd = DatePickerDialog.newInstance(
            this,
            now[Calendar.YEAR],
            now[Calendar.MONTH],
            now[Calendar.DAY_OF_MONTH]

        )

        dpd.accentColor = GlobalParameters.COLOR_MIA_DEFAULT

        // Click listeners are set only in edit mode, so a blocked screen does not react to taps.
        if(!mBlocked) {
            requireView().findViewById<BorderImageView>(R.id.ivImage)?.setOnClickListener {
                // The picked image comes back through onActivityResult with Crop.REQUEST_PICK.
                Crop.pickImage(activity, this)
            }

            requireView().findViewById<TextView>(R.id.tvName).setOnClickListener {
                val activity = this@ProfileOverviewFragment.activity ?: return@setOnClickListener

                // First and last name are asked in two chained dialogs. The second opens only
                // after the first is confirmed with the positive button.
                val nameDialog = EditTextAlertDialog(activity, Enums.ProfileEditDialogType.EDIT_FIRSTNAME, userToDisplay.firstName) { button, firstName ->
                    if(button != Enums.AlertDialogButton.BUTTON_POSITIVE) return@EditTextAlertDialog

                    val lastNameDialog = EditTextAlertDialog(activity, Enums.ProfileEditDialogType.EDIT_LASTNAME, userToDisplay.lastName) { button1, lastName ->
                        if(button1 != Enums.AlertDialogButton.BUTTON_POSITIVE) return@EditTextAlertDialog

                        // A name is built only when both parts pass valid, and the two parts are
                        // joined with one space. If either part fails, no field and no label
                        // change.
                        val name: String? = if(firstName.valid && lastName.valid) TextUtils.join(" ", arrayOf(firstName, lastName).filterNotNull()) else null

                        if(name != null) {
                            mUserEdit.firstName = firstName
                            mUserEdit.lastName = lastName
                            userToDisplay.firstName = firstName
                            userToDisplay.lastName = lastName

                            requireView().findViewById<TextView>(R.id.tvName).text = name
                        }
                    }

                    lastNameDialog.show()

                }

                nameDialog.show()
            }

            requireView().findViewById<TextView>(R.id.tvDepartment)?.setOnClickListener {
                activity ?: return@setOnClickListener

                val hintTitle = activity!!.getString(R.string.profile_professions_input_title)

                // If settings are missing, the picker opens with an empty list.
                val departments = AppClass.settingsData?.departments ?: ArrayList()

                val professionDialog = ProfessionPickerDialog(activity!!, hintTitle, departments, object : GlobalListItemListener<ObjectModelDepartment> {
                    override fun onListItemClick(item: ObjectModelDepartment?) {
                        mUserEdit.department = item
                        this@ProfileOverviewFragment.requireView().findViewById<TextView>(R.id.tvDepartment).text = item?.name
                    }
                })

                professionDialog.show()
            }

            requireView().findViewById<TextView>(R.id.tvLocation)?.setOnClickListener {
                activity ?: return@setOnClickListener

                val hintTitle = activity!!.getString(R.string.profile_locations_dialog_title)

                // The settings list is copied into a mutable list, so adding the extra entry
                // leaves AppClass.settingsData unchanged.
                val locations = AppClass.settingsData?.locations?.toMutableList() ?: ArrayList()
                // The "all" entry is added last with a null ID. Choosing it makes updateLocalUser
                // clear the stored location instead of saving one.
                val all = ObjectModelDepartment(applicationContext.getString(R.string.profile_locations_dialog_all))
                all.ID = null
                locations.add(all)

                val locationsDialog = ProfessionPickerDialog(activity!!, hintTitle, locations, object : GlobalListItemListener<ObjectModelDepartment> {
                    override fun onListItemClick(item: ObjectModelDepartment?) {
                        // A null pick clears mUserEdit.location. Any other pick is wrapped
                        // together with the company ID from settings.
                        mUserEdit.location = item?.let { ObjectModelCompanyLocation(it, AppClass.settingsData?.company?.ID ?: "") }
                        this@ProfileOverviewFragment.view?.findViewById<TextView>(R.id.tvLocation)?.text = item?.name
                    }
                })

                locationsDialog.show()
            }

            requireView().findViewById<LinearLayout>(R.id.storeAddressHolder)?.setOnClickListener {
                activity ?: return@setOnClickListener

                val hintTitle = activity!!.getString(R.string.profile_store_input_title)

                // Branches are chosen with the same picker dialog as departments, and the choice
                // goes only to mUserEdit and the label.
                val branches = AppClass.settingsData?.branches ?: ArrayList()

                val professionDialog = ProfessionPickerDialog(activity!!, hintTitle, branches, object : GlobalListItemListener<ObjectModelDepartment> {
                    override fun onListItemClick(item: ObjectModelDepartment?) {
                        mUserEdit.branch = item
                        this@ProfileOverviewFragment.requireView().findViewById<AppCompatTextView>(R.id.tvStoreAddress).text = item?.name
                    }
                })

                professionDialog.show()
            }

            (requireView().findViewById<AppCompatTextView>(R.id.tvPhone).parent as View).setOnClickListener {
                activity ?: return@setOnClickListener

                // The dialog is filled in from userToDisplay.phoneNumber, which this dialog does
                // not update. The new number goes only to the label and to mUserEdit.
                val editDialog = EditTextAlertDialog(activity!!, Enums.ProfileEditDialogType.EDIT_PHONE, userToDisplay.phoneNumber) { button, phone ->
                    if(button == Enums.AlertDialogButton.BUTTON_POSITIVE) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvPhone).text = phone
                        mUserEdit.phoneNumber = phone
                    }
                }

                editDialog.show()
            }

            requireView().findViewById<LinearLayout>(R.id.birthdayHolder).setOnClickListener {
                activity ?: return@setOnClickListener

                activity?.supportFragmentManager?.let {
                    // The tag "birthday" is compared in onDateSet, ignoring case.
                    dpd.show(it, "birthday")
                }

            }

            requireView().findViewById<LinearLayout>(R.id.workSinceHolder).setOnClickListener {
                activity ?: return@setOnClickListener

                activity?.supportFragmentManager?.let {
                    dpd.show(it, "workSince")
                }

            }

        }
    }

    fun setData() {

        // Image
        if (userToDisplay.image != null && userToDisplay.image!!.validate()) {
            // fit() scales the picture to the view's measured size. Profiles with no valid image
            // get the bundled default icon.
            Picasso.get().load(userToDisplay.image!!.imageUri).centerInside().fit().into(requireView().findViewById<BorderImageView>(R.id.ivImage))
        } else {
            Picasso.get().load(R.drawable.profile_image_default_icon).into(requireView().findViewById<BorderImageView>(R.id.ivImage))
        }

        requireView().findViewById<AppCompatImageView>(R.id.profileHeaderBackground)?.imageTintList = ColorStateList.valueOf(GlobalParameters.COLOR_MIA_DEFAULT)

        // The department row is hidden in both modes when settings list no departments.
        requireView().findViewById<TextView>(R.id.tvDepartment)?.visibility = if(AppClass.settingsData?.departments.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Data
        if(mBlocked) {
            // Read-only mode hides rows that have no data. The store row is shown only for a
            // branch with a valid name in the DM configuration.
            requireView().findViewById<LinearLayout>(R.id.storeAddressHolder).visibility = if(userToDisplay.branch?.name.valid && ConfigurationManager.isDM()) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tvLocation)?.visibility = if(ConfigurationManager.isMia() && AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.LOCATIONS) == true) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tvName).text = userToDisplay.name ?: ""
            requireView().findViewById<TextView>(R.id.tvDepartment).text = userToDisplay.department?.name ?: ""
            requireView().findViewById<TextView>(R.id.tvLocation).text = userToDisplay.location?.name ?: ""
            requireView().findViewById<AppCompatTextView>(R.id.tvStoreAddress).text = userToDisplay.branch?.name ?: ""

            val workSince: String? = formatDate(userToDisplay.workSince, true)
            // Work since appears only in the DM configuration and only when formatDate returns a
            // non-blank date.
            requireView().findViewById<LinearLayout>(R.id.workSinceHolder)?.visibility = if(workSince.isNullOrBlank() || !ConfigurationManager.isDM()) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvWorkSince)?.text = workSince ?: ""

            val birthday: String? = formatDate(userToDisplay.birthday, false)
            // Birthday follows the opposite rule: it is hidden in the DM configuration even when a
            // date exists.
            requireView().findViewById<LinearLayout>(R.id.birthdayHolder)?.visibility = if(birthday.isNullOrBlank() || ConfigurationManager.isDM()) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvBirthday)?.text = birthday ?: ""

            if(userToDisplay.phoneNumber.valid) {
                (requireView().findViewById<AppCompatTextView>(R.id.tvPhone).parent as View).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPhone).text = userToDisplay.phoneNumber ?: ""
            } else {
                (requireView().findViewById<AppCompatTextView>(R.id.tvPhone).parent as View).visibility = View.GONE
            }

        } else {
            // Edit mode shows rows by configuration alone and fills empty fields with prompt
            // strings, so every editable row can be tapped.
            requireView().findViewById<LinearLayout>(R.id.workSinceHolder)?.visibility = if(ConfigurationManager.isDM()) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.storeAddressHolder)?.visibility = if(ConfigurationManager.isDM()) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.birthdayHolder)?.visibility = if(ConfigurationManager.isDM()) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLocation)?.visibility = if(ConfigurationManager.isMia() && AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.LOCATIONS) == true) View.VISIBLE else View.GONE


            requireView().findViewById<TextView>(R.id.tvName).text = userToDisplay.name ?: getString(R.string.profile_input_name_title)
            requireView().findViewById<TextView>(R.id.tvDepartment).text = userToDisplay.department?.name ?: getString(R.string.profile_professions_input_title)
            // With no location stored, the label shows "all" once config.didSetLocation is set,
            // and the picker prompt before that.
            requireView().findViewById<TextView>(R.id.tvLocation).text = userToDisplay.location?.name ?: if(config.didSetLocation) getString(R.string.profile_locations_dialog_all) else getString(R.string.locations_picker_button_text)
            requireView().findViewById<AppCompatTextView>(R.id.tvStoreAddress).text = userToDisplay.branch?.name ?: getString(R.string.profile_store_input_title)
            requireView().findViewById<AppCompatTextView>(R.id.tvWorkSince).text = formatDate(userToDisplay.workSince, true) ?: getString(R.string.profile_notDefined)
            requireView().findViewById<AppCompatTextView>(R.id.tvBirthday).text = formatDate(userToDisplay.birthday, false) ?: getString(R.string.profile_notDefined)
            requireView().findViewById<AppCompatTextView>(R.id.tvPhone).text = userToDisplay.phoneNumber ?: getString(R.string.profile_notDefined)


        }
    }

    private fun formatDate(dateString: String?, addYear: Boolean): String? {

        // A null or non-numeric value gives null, and callers replace null with an empty text or a
        // "not defined" string.
        if(dateString == null) return null

        val timestamp: Long = dateString.toLongOrNull() ?: return null

        val calendar = Calendar.getInstance()
        // Stored dates are seconds since the epoch, while Calendar needs milliseconds.
        calendar.timeInMillis = timestamp * 1000

        var timeString: String? = null

        // Tracing 1500000000: it is 2017-07-14 02:40 UTC, so the result is "14/07/2017" with the
        // year and "14/07" without it.
        val sdf = SimpleDateFormat("dd/MM" + if(addYear) "/yyyy" else "", Locale.GERMAN)
        // Formatting in UTC keeps the shown day independent of the device zone. This works
        // together with the 14:00 time set in onDateSet.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        try {

            timeString = sdf.format(calendar.time)

        } catch (ex: ParseException) {
        }

        return timeString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)

        // Only a successful pick starts cropping, so a cancelled pick does nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {

            result?.data?.let { beginCrop(it) }

        } else if (requestCode == Crop.REQUEST_CROP) {

            // Every crop result code is passed on. handleCrop acts only on RESULT_OK and
            // Crop.RESULT_ERROR.
            handleCrop(resultCode, result)

        }
    }

    private fun beginCrop(source: Uri) {
        val activity = getActivity() ?: return
        // Every crop is written to the same file in the cache, so each one overwrites the last.
        val destination = Uri.fromFile(File(activity.cacheDir, "cropped.jpg"))
        Crop.of(source, destination).start(activity, this)
    }

    fun handleCrop(resultCode: Int, result: Intent?) {
        if (resultCode == RESULT_OK) {
            val uri = Crop.getOutput(result)

            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // mUserEdit gets the image and its bitmap only after Picasso decodes the file.
                    // If loading fails, mUserEdit keeps no new image, even though userToDisplay
                    // already points to the crop.
                    mUserEdit.image = ObjectModelImage(uri.toString())
                    mUserEdit.imageBitmap = bitmap
                    view?.findViewById<BorderImageView>(R.id.ivImage)?.setImageBitmap(bitmap)
                }

                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    LogUtil.log("BITMAP LOAD", "FAIL")
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }

            }

            // Keep a strong reference so Picasso does not drop the target
            view?.findViewById<BorderImageView>(R.id.ivImage)?.tag = target
            Picasso.get().load(uri).into(target)

            // userToDisplay is set at once, so a later setData shows the cropped file even before
            // the bitmap has loaded.
            userToDisplay.image = ObjectModelImage(uri.toString())

        } else if (resultCode == Crop.RESULT_ERROR) {
            // The toast shows the message of the error that the crop result carries.
            Toast.makeText(activity, Crop.getError(result).message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // The home arrow leads to the same save flow as the back button.
            return onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(code: Int): Boolean {
        // A blocked screen returns false and saves nothing. In every other case the method returns
        // true.
        if(mBlocked) return false
        else {
            // CHECK PARAMS
            val params = mUserEdit.createUserProfileRequest()

            // Empty params mean nothing was edited, so only the callback runs and no request is
            // sent.
            if(params.isNotEmpty()) {
                // A copy of the global profile is taken before the update so that onFailure can
                // restore every field of it.
                val syncBackup = (AppClass.userProfile?.copy() ?: ObjectModelUserProfile())

                // The global profile is updated before the request, so it already holds the new
                // values during the upload.
                updateLocalUser(mUserEdit)
                showDialogProgress(getString(R.string.profile_saving_status_loading))

                Network.API.postProfileMultipart(params).enqueue(object : Callback<BackendResponse<EmptyModel>> {
                    override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {

                        LogUtil.log("USER UPDATE", "OK")

                        // The same merge runs again once the response arrives, before the callback
                        // or the settings refresh.
                        updateLocalUser(mUserEdit)

                        // Settings are reloaded when a location was chosen and the locations
                        // feature is on. refreshSettings then hides the progress dialog and
                        // invokes the callback itself.
                        if(mUserEdit.location != null && AppClass.settingsData?.isFeatureAvailable(Enums.ModuleFeaturesType.LOCATIONS) == true) refreshSettings()
                        else {
                            hideDialogProgress()
                            mSyncCallback?.invoke()
                        }
                    }

                    override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {

                        hideDialogProgress()
                        // overwrite=true copies every field from the backup, nulls included, which
                        // undoes the merge made before the request.
                        updateLocalUser(syncBackup, true)

                        LogUtil.log("USER UPDATE", "FAIL: " + t.message)
                        // Only the negative button ends the flow through the callback. Any other
                        // button leaves the user on the screen with the edits still in mUserEdit.
                        AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_TRY_AGAIN) {
                            if(it == Enums.AlertDialogButton.BUTTON_NEGATIVE) {
                                mSyncCallback?.invoke()
                            }
                        }
                    }
                })
            } else {
                mSyncCallback?.invoke()
            }
        }

        return true
    }

    private fun updateLocalUser(userModel: ObjectModelUserProfile, overwrite: Boolean = false) {
        // With overwrite, all nine fields are copied, nulls included. If AppClass.userProfile is
        // null, every assignment is skipped in both branches.
        if(overwrite) {
            AppClass.userProfile?.firstName = userModel.firstName
            AppClass.userProfile?.lastName = userModel.lastName
            AppClass.userProfile?.birthday = userModel.birthday
            AppClass.userProfile?.department = userModel.department
            AppClass.userProfile?.branch = userModel.branch
            AppClass.userProfile?.location = userModel.location
            AppClass.userProfile?.phoneNumber = userModel.phoneNumber
            AppClass.userProfile?.workSince = userModel.workSince
            AppClass.userProfile?.image = userModel.image
        } else {
            // Without overwrite the method merges: only non-null fields replace stored values, so
            // fields left unedited keep what they had.
            if(userModel.firstName != null) AppClass.userProfile?.firstName = userModel.firstName
            if(userModel.lastName != null) AppClass.userProfile?.lastName = userModel.lastName
            if(userModel.birthday != null) AppClass.userProfile?.birthday = userModel.birthday
            if(userModel.department != null) AppClass.userProfile?.department = userModel.department
            if(userModel.branch != null) AppClass.userProfile?.branch = userModel.branch
            // A location whose ID is null, such as the "all" entry from the picker, clears the
            // stored location.
            if(userModel.location != null) AppClass.userProfile?.location = if (userModel.location!!.ID != null) userModel.location else null
            if(userModel.phoneNumber != null) AppClass.userProfile?.phoneNumber = userModel.phoneNumber
            if(userModel.workSince != null) AppClass.userProfile?.workSince = userModel.workSince
            if(userModel.image != null) AppClass.userProfile?.image = userModel.image
        }
    }

    private fun refreshSettings() {
        Network.API.getSettings().enqueue(object: Callback<BackendResponse<ObjectModelSettings>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelSettings>>, response: Response<BackendResponse<ObjectModelSettings>>) {
                // The progress dialog opened in onBackPressed is closed here on success and in
                // onFailure below.
                hideDialogProgress()
                // Error statuses and a missing body go to onFailure, so only received settings
                // replace settingsData.
                AppClass.settingsData = response.body()?.data
                mSyncCallback?.invoke()
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelSettings>>, t: Throwable) {
                hideDialogProgress()
                // As with a failed upload, only the negative button invokes the callback.
                AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_TRY_AGAIN) { if(it == Enums.AlertDialogButton.BUTTON_NEGATIVE) { mSyncCallback?.invoke() } }
            }
        })
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, month: Int, day: Int) {
        val now = Calendar.getInstance()
        // The time is set to 14:00 local time, so the date that formatDate shows in UTC matches
        // the picked day for zone offsets above UTC-10 up to UTC+14.
        now.set(year, month, day, 14, 0,0)

        // Kept as seconds in a string, which is the same form formatDate reads and the profile
        // stores.
        val seconds = (now.timeInMillis / 1000).toString()

        LogUtil.log("DATE", seconds)

        // view.tag is the fragment tag passed to dpd.show in displayData, so this tells which row
        // opened the picker.
        if (view.tag.equals("birthday", true)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvBirthday).text = formatDate(seconds, false)
            // The new value goes only to mUserEdit, so the upload in onBackPressed sends it.
            // userToDisplay still holds the old date.
            mUserEdit.birthday = seconds
        } else if (view.tag.equals("workSince", true)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvWorkSince)?.text = formatDate(seconds, true)
            mUserEdit.workSince = seconds
        }
    }

    fun setBlocked(blocked: Boolean) {
        // Must be called before the fragment is created, because onCreate and displayData read
        // mBlocked when they run.
        mBlocked = blocked
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
