/*
 * Shows a privacy policy in a web view fragment and lets the user accept it. start passes a
 * WebViewData under the "data" extra, and onCreate reads it back into an EmptyWebViewFragment and
 * wires the accept button. acceptPrivacyPolicy posts the configured policy id. On success it
 * copies the returned acceptance flag onto the shared AppClass.userProfile and closes the screen;
 * on failure it shows a general error dialog.
 */
package com.zenderio.mia.UI.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.AlertDialogCode
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Fragments.EmptyWebViewFragment
import com.zenderio.mia.UI.Fragments.WebViewData
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.extensions.getColorFromResource
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import kotlinx.android.synthetic.main.activity_privacy_policy.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrivacyPolicyActivity : GlobalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        // Setup toolbar
        dmToolbar?.setDmLogoVisible(false)
        dmToolbar?.setHamburgerVisible(false)
        dmToolbar?.setSearchVisible(false)
        toolbar_title?.setText(R.string.privacy_policy_headline)
        toolbar_title?.setTextColor(getColorFromResource(R.color.textColorDark))
        toolbar_title?.alpha = 1f
        setSupportActionBar(dmToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        buttonAccept?.setBackgroundColor(GlobalParameters.COLOR_MIA_DEFAULT)
        buttonAccept?.setButtonTextColor(GlobalParameters.COLOR_WHITE)
        buttonAccept?.setOnClickListener { acceptPrivacyPolicy() }

        // Empty webview
        val fragment = EmptyWebViewFragment()
        // The safe cast yields null when the extra is missing or holds another type, and the
        // fragment is then given null.
        fragment.setDataToLoad(intent?.getSerializableExtra("data") as? WebViewData)
        addFragment(fragment)
    }

    // PRIVACY POLICY ==================================================================================================

    private fun acceptPrivacyPolicy() {
        val privacyPolicyId = config.privacyPolicyId

        // When the id fails valid(), the general error is shown and the method returns before the
        // progress dialog or any request.
        if (!privacyPolicyId.valid()) {
            AlertDialogHolder.show(this, AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            return
        }

        // The progress dialog is shown before the call is enqueued, and each callback hides it
        // again.
        showDialogProgress()
        val body = Network.createPrivacyPolicyRequest(privacyPolicyId!!)
        val call = Network.API.postPrivacyPolicyAccept(body)

        call.enqueue(object : Callback<BackendResponse<ObjectModelUserProfile>> {
            // Only successes arrive here: NetworkBackendCall sends error statuses and missing
            // bodies to onFailure.
            override fun onResponse(call: Call<BackendResponse<ObjectModelUserProfile>>, response: Response<BackendResponse<ObjectModelUserProfile>>) {
                // Store privacy policy acceptance
                AppClass.userProfile?.privacyPolicyAccepted = response.body()?.data?.privacyPolicyAccepted

                // Hide loading dialog
                hideDialogProgress()
                // The screen closes only after the flag has been stored and the dialog hidden. If
                // AppClass.userProfile is null, nothing is stored, and a missing body stores null
                // as the flag.
                finish()
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelUserProfile>>, t: Throwable) {
                hideDialogProgress()
                // The activity stays open after a failure, so pressing accept again retries the
                // same request.
                AlertDialogHolder.show(this@PrivacyPolicyActivity, AlertDialogCode.DIALOG_ERROR_GENERAL)
            }
        })
    }

    // COMPANION =======================================================================================================

    companion object {

        fun start(context: Context?, data: WebViewData) {
            // A null context makes start return without launching anything.
            context ?: return
            val intent = Intent(context, PrivacyPolicyActivity::class.java)
            // The "data" key must match the one read in onCreate, or the fragment receives null.
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
