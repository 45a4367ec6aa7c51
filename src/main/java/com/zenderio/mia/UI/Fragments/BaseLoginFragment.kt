/*
 * Runs a two-stage login screen in which one input field first takes a company code and then, once
 * the backend confirms it, the user's login code. applyState picks the stage from companyCode and
 * reconfigures that field, the subtitle and the button, and the login button sends the input down
 * the matching path. The user path checks the terms and privacy checkboxes and connectivity, calls
 * the login endpoint, registers the device when needed, posts privacy-policy acceptance, saves or
 * clears the remembered code, and runs the initial server calls before notifying mActionListener.
 * State is shared through companyCode, the persisted config and the progress dialog, which the
 * network steps show and hide.
 */
package com.zenderio.mia.UI.Fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_ACCEPT_AGB
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_ACCEPT_PRIVACY
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_ERROR_GENERAL
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_LOGIN_MISSING
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_LOGIN_WRONG_CODE
import com.zenderio.mia.Data.Enums.AlertDialogCode.DIALOG_NO_INTERNET
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.NetworkErrorType
import com.zenderio.mia.Models.ObjectModelCompanyLogin
import com.zenderio.mia.Models.ObjectModelToken
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.InitialServerCall
import com.zenderio.mia.Net.Network
import com.zenderio.mia.Net.NetworkErrorException
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.MainCheckboxHolder
import com.zenderio.mia.Utils.Listeners.InitialServerCallListener
import com.zenderio.mia.Utils.Listeners.OnLoginScreenActionListener
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.deviceID
import com.zenderio.toolkit.kotlin.UI.elements.UnderlinedTextView
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.hideKeyboard
import com.zenderio.toolkit.kotlin.Utils.extensions.isOnline
import com.zenderio.toolkit.kotlin.Utils.extensions.md5
import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.screenWidthPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Open so that subclasses can override the hooks marked open: the init methods, applyState,
 * doLogin, loginSuccess and savePassword.
 */
open class BaseLoginFragment : GlobalFragment() {

    // Data
    protected val companyCode = CompanyCode()
    /**
     * Code handed in through setLoginCode; onViewCreated submits it straight to
     * validateAndLoginUser, without a button tap and without checking the company stage.
     */
    private var pendingLoginCode: String? = null

    // Listeners
    internal var mActionListener: OnLoginScreenActionListener? = null
        /**
         * Set only through setActionListener. Every use is a null-safe call, so without a listener
         * the forgot-password, terms, privacy and final login callbacks do nothing.
         */
        private set

    // CALLBACKS
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        setView(R.layout.login_screen, inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // State
        applyState()

        // View Init
        initTermsAndPrivacy()
        initLoginActions()
        initPasswordFields()

        Analytics.trackScreen("login")

        // Runs only after every listener is wired and the checkboxes reflect config, so the terms,
        // privacy and connectivity checks still apply to the pending code.
        if (!pendingLoginCode.isNullOrBlank()) {
            validateAndLoginUser(pendingLoginCode)
        }
    }

    // INIT
    protected open fun initLoginActions() {
        // One button serves both stages: without a valid companyCode the input is treated as a
        // company code, otherwise as the user's login code.
        requireView().findViewById<MainButtonHolder>(R.id.btLogin).setOnClickListener {
            if (!companyCode.valid()) {
                validateAndLoginCompany()
            } else {
                activity?.let { it.hideKeyboard() }
                validateAndLoginUser()
            }
        }
    }

    protected open fun initPasswordFields() {
        requireView().findViewById<MainCheckboxHolder>(R.id.passwordCheckbox).setOnClickListener {
            // Toggles the remember-code box. Its state is read only by savePassword after a
            // successful login, and setStateUser ticks it when it restores a saved code.
            requireView().findViewById<MainCheckboxHolder>(R.id.passwordCheckbox).setChecked(!requireView().findViewById<MainCheckboxHolder>(R.id.passwordCheckbox).isChecked())
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvForgotPassword).setOnClickListener {
            mActionListener?.onForgotPasswordClicked()
        }

        // Enter or the IME Done action acts like a tap on the login button. && binds tighter than
        // ||, so Done counts even without a key event. Returning false lets the editor still run
        // its default action.
        requireView().findViewById<TextInputEditText>(R.id.etFirstInput).setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<MainButtonHolder>(R.id.btLogin)?.performClick()
            }
            false
        }

        requireView().findViewById<TextInputEditText>(R.id.etFirstInput).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Keeps the button disabled and dimmed to 60% opacity while the field is empty, and
            // restores full opacity as soon as any character is present.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    requireView().findViewById<MainButtonHolder>(R.id.btLogin).alpha = 1f
                    requireView().findViewById<MainButtonHolder>(R.id.btLogin).isEnabled = true
                } else {
                    requireView().findViewById<MainButtonHolder>(R.id.btLogin).alpha = 0.6f
                    requireView().findViewById<MainButtonHolder>(R.id.btLogin).isEnabled = false
                }
            }
        })

    }

    protected open fun initTermsAndPrivacy() {

        // Only the terms phrase inside the title becomes clickable, and a tap on it asks the
        // listener to open the terms.
        requireView().findViewById<AppCompatTextView>(R.id.tvTerms)
            .setSpan(
                getString(R.string.login_acceptTerms_title),
                getString(R.string.login_acceptTerms_terms)
            ) {
                mActionListener?.openTermsAndConditions()
            }

        requireView().findViewById<AppCompatTextView>(R.id.tvPrivacy)
            .setSpan(
                getString(R.string.login_acceptPrivacy_title),
                getString(R.string.login_acceptPrivacy_privacy)
            ) {
                mActionListener?.openPrivacyPolicy()
            }

        // The boxes start from the persisted acceptance flags. Unchecking clears the flag at once,
        // but checking changes only the box: the flags become true only in proceedWithStart after
        // a full login.
        requireView().findViewById<MainCheckboxHolder>(R.id.cbPrivacy).setChecked(config.privacyAccepts)
        requireView().findViewById<MainCheckboxHolder>(R.id.cbPrivacy).setOnClickListener {
            val cb = requireView().findViewById<MainCheckboxHolder>(R.id.cbPrivacy)
            cb.setChecked(!cb.isChecked)
            if (!cb.isChecked) {
                config.privacyAccepts = false
            }
        }

        requireView().findViewById<MainCheckboxHolder>(R.id.cbTerms).setChecked(config.termsAccepts)
        requireView().findViewById<MainCheckboxHolder>(R.id.cbTerms).setOnClickListener {
            val cb = requireView().findViewById<MainCheckboxHolder>(R.id.cbTerms)
            cb.setChecked(!cb.isChecked)
            if (!cb.isChecked) {
                config.termsAccepts = false
            }
        }
    }

    // ON CLICKS
    private fun validateAndLoginCompany() {
        // Connectivity is checked first, so an offline user sees the no-internet dialog even when
        // the field is empty.
        if (!applicationContext.isOnline()) {
            AlertDialogHolder.show(activity, DIALOG_NO_INTERNET, null)
            return
        }

        val code = requireView().findViewById<TextInputEditText>(R.id.etFirstInput)?.text?.toString()

        if (!code.valid()) {
            AlertDialogHolder.show(activity, DIALOG_LOGIN_MISSING, null)
        } else {
            doCompanyLogin(code)
        }
    }

    /**
     * The default argument reads the input field at call time, and onViewCreated passes
     * pendingLoginCode instead. A failed prerequisite shows its own dialog and returns before the
     * code is examined.
     */
    fun validateAndLoginUser(
        code: String? = requireView().findViewById<TextInputEditText>(R.id.etFirstInput)?.text?.toString()
    ) {
        if (!validateLoginPrerequisites()) {
            return
        }
        if (!code.valid()) {
            AlertDialogHolder.show(activity, DIALOG_LOGIN_MISSING, null)
        } else {
            doLogin(code!!)
        }
    }

    /**
     * Checks run in a fixed order and only the first failure shows a dialog: terms, then privacy,
     * then connectivity.
     */
    protected fun validateLoginPrerequisites(): Boolean {
        if (!requireView().findViewById<MainCheckboxHolder>(R.id.cbTerms).isChecked) {
            AlertDialogHolder.show(activity, DIALOG_ACCEPT_AGB, null)
            return false
        }

        if (!requireView().findViewById<MainCheckboxHolder>(R.id.cbPrivacy).isChecked) {
            AlertDialogHolder.show(activity, DIALOG_ACCEPT_PRIVACY, null)
            return false
        }

        if (!applicationContext.isOnline()) {
            AlertDialogHolder.show(activity, DIALOG_NO_INTERNET, null)
            return false
        }

        return true
    }

    // state
    protected open fun applyState() {
        if (!companyCode.valid()) {
            setStateCompany()
        } else {
            setStateUser()
        }
    }

    private fun setStateCompany() {
        // Company stage: the terms group is hidden because acceptance is checked only in the user
        // stage.
        requireView().findViewById<Group?>(R.id.termsGroup)?.visibility = View.GONE
        requireView().findViewById<UnderlinedTextView?>(R.id.tvLoginInfoText)?.text = getString(R.string.login_company_subtitle)
        requireView().findViewById<UnderlinedTextView?>(R.id.tvLoginInfoText)?.setTextUnderline(getString(R.string.login_company_subtitle_underline))
        requireView().findViewById<MainButtonHolder?>(R.id.btLogin)?.setButtonText(getString(R.string.button_next))
        requireView().findViewById<TextInputLayout?>(R.id.etFirstInputLayout)?.isPasswordVisibilityToggleEnabled = false
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.hint = getString(R.string.login_companyCode_placeholder)
        // The visible-password variation shows the characters in plain text, the single-line
        // transform undoes the masking left by the user stage, and the length filter caps the
        // input at 4 characters.
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.transformationMethod = SingleLineTransformationMethod.getInstance()
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.filters = arrayOf(InputFilter.LengthFilter(4))
        // Prefers the code already confirmed in this session, then the last remembered company
        // login, and otherwise leaves the field empty.
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.setText(
            companyCode.code ?: (config.companyLogin ?: "")
        )
    }

    private fun setStateUser() {
        requireView().findViewById<Group?>(R.id.termsGroup)?.visibility = View.VISIBLE
        requireView().findViewById<UnderlinedTextView?>(R.id.tvLoginInfoText)?.text = getString(R.string.login_appSubtitle)
        requireView().findViewById<UnderlinedTextView?>(R.id.tvLoginInfoText)?.setTextUnderline(getString(R.string.login_appSubtitle_underline))
        requireView().findViewById<MainButtonHolder?>(R.id.btLogin)?.setButtonText(getString(R.string.login_login_button))
        requireView().findViewById<TextInputLayout?>(R.id.etFirstInputLayout)?.isPasswordVisibilityToggleEnabled = true
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.hint = getString(R.string.login_loginCode_placeholder)
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.transformationMethod = PasswordTransformationMethod.getInstance()
        // Removes the 4-character limit set by the company stage.
        requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.filters = arrayOf()

        // A remembered code is restored only if it was saved for the same company. For example, a
        // saved companyLogin "AB12" and a current code "AB12" refill the field and tick the box,
        // while any other company gets an empty field.
        val password = if (config.password != null && companyCode.code == config.companyLogin) {
            config.password
        } else null


        if (password.valid()) {
            requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.setText(password)
            requireView().findViewById<MainCheckboxHolder?>(R.id.passwordCheckbox)?.setChecked(true)
        } else {
            requireView().findViewById<TextInputEditText?>(R.id.etFirstInput)?.setText("")
        }
    }

    // network
    private fun doCompanyLogin(code: String?) {
        // Repeats the validity check so that code!! below cannot throw.
        if (!code.valid()) {
            AlertDialogHolder.show(activity, DIALOG_LOGIN_WRONG_CODE, null)
            return
        }

        // The progress dialog is hidden first in both callbacks.
        showDialogProgress()
        Network.API.getCompanyInfo(code!!)
            .enqueue(object : Callback<BackendResponse<ObjectModelCompanyLogin>> {
                override fun onFailure(call: Call<BackendResponse<ObjectModelCompanyLogin>>, e: Throwable) {
                    hideDialogProgress()
                    // Only a WRONG_CREDENTIALS company-login error type maps to the wrong-code
                    // dialog; every other failure gets the general error.
                    if (e is NetworkErrorException && e.errorResponse?.companyLoginErrorType == NetworkErrorType.WRONG_CREDENTIALS) {
                            AlertDialogHolder.show(activity, DIALOG_LOGIN_WRONG_CODE)
                    } else {
                        AlertDialogHolder.show(activity, DIALOG_ERROR_GENERAL)
                    }
                }

                override fun onResponse(call: Call<BackendResponse<ObjectModelCompanyLogin>>, response: Response<BackendResponse<ObjectModelCompanyLogin>>) {
                    hideDialogProgress()
                    // Copies the privacy policy text and ID and the company ID from the body into
                    // config; each is null when the body or its nested data is missing.
                    // proceedWithPrivacyPolicy later needs privacyPolicyId.
                    config.privacyPolicyText = response.body()?.data?.privacyPolicy?.data?.privacyPolicy
                    config.privacyPolicyId = response.body()?.data?.privacyPolicy?.data?.ID
                    config.companyId = response.body()?.data?.ID
                    companyCode.code = code
                    // Marking the code confirmed and re-running applyState switches the field to
                    // the user stage.
                    companyCode.confirmed = true
                    applyState()
                }
            })
    }

    protected open fun doLogin(code: String) {
        try {
            // The dialog stays up across the chained calls. It is hidden only by loginFailed, by a
            // failing later step or by the end of proceedWithStart.
            showDialogProgress()

            // device fingerprint from the device id and the screen size
            Network.API.login(
                code,
                "${(deviceID + screenWidthPixels + screenHeightPixels)}".md5()
            )
                .enqueue(object : Callback<BackendResponse<ObjectModelToken>?> {
                    // Retrofit calls onResponse for any HTTP response it receives, and body() is
                    // null for unsuccessful status codes, so data can reach loginSuccess as null.
                    override fun onResponse(call: Call<BackendResponse<ObjectModelToken>?>?, response: Response<BackendResponse<ObjectModelToken>?>?) {
                        loginSuccess(code, response?.body()?.data)
                    }

                    override fun onFailure(call: Call<BackendResponse<ObjectModelToken>?>, e: Throwable?) {
                        loginFailed(e)
                    }
                })

        } catch (e: Exception) {
            // Only exceptions thrown while building or enqueuing the call land here; asynchronous
            // failures go to onFailure.
            e.printStackTrace()
        }
    }

    protected open fun loginSuccess(code: String, data: ObjectModelToken?) {
        requireView().findViewById<TextInputEditText>(R.id.etFirstInput).clearFocus()
        activity?.let { it.hideKeyboard() }
        // Stored before any follow-up request, which suggests later calls rely on config.token; it
        // is null when the response carried no data.
        config.token = data?.token

        // Device registration is skipped only when the app is already registered and the submitted
        // code equals the remembered one. A first login or a different code registers again.
        if (config.isInstalled && code == config.password) {
            proceedWithPrivacyPolicy(code, data)
            return
        }

        Network.API.postRegisterDevice(Network.createRegisterDeviceRequest())
            .enqueue(object : Callback<BackendResponse<EmptyModel>?> {
                override fun onResponse(call: Call<BackendResponse<EmptyModel>?>?, response: Response<BackendResponse<EmptyModel>?>) {
                    // After registration succeeds, a later login with the same saved code skips
                    // this request.
                    config.isInstalled = true
                    proceedWithPrivacyPolicy(code, data)
                }

                override fun onFailure(call: Call<BackendResponse<EmptyModel>?>, e: Throwable?) {
                    LogUtil.log("Device Register Error", e?.message + "\n\n")
                    e?.printStackTrace()
                    hideDialogProgress()
                    AlertDialogHolder.show(activity, DIALOG_ERROR_GENERAL, null)
                }
            })
    }

    protected fun loginFailed(e: Throwable?) {
        hideDialogProgress()

        val isNetworkError = e is NetworkErrorException
        // Wrong credentials clear the remembered code and company and call config.logout, so the
        // next setStateUser shows an empty field.
        if (isNetworkError && (e as NetworkErrorException?)?.errorResponse?.errorType == NetworkErrorType.WRONG_CREDENTIALS) {

            AlertDialogHolder.show(activity, DIALOG_LOGIN_WRONG_CODE, e?.errorResponse?.supportContact, null)

            config.password = null
            config.companyLogin = null
            config.logout()

        } else {
            // A support contact is passed only when the failure carries a backend error response.
            AlertDialogHolder.show(activity, DIALOG_ERROR_GENERAL, if (isNetworkError) (e as NetworkErrorException).errorResponse?.supportContact else null, null)
        }
        LogUtil.log("LOGIN Error", e?.message + "\n\n")
        e?.printStackTrace()
    }

    protected fun proceedWithPrivacyPolicy(code: String, data: ObjectModelToken?) {
        val privacyPolicyId = config.privacyPolicyId

        // Without a policy ID, which the company step stores, the user is asked to accept the
        // privacy policy and the flow stops here.
        if (!privacyPolicyId.valid()) {
            AlertDialogHolder.show(activity, DIALOG_ACCEPT_PRIVACY, null)
            return
        }

        Network.API.postPrivacyPolicyAccept(
            Network.createPrivacyPolicyRequest(privacyPolicyId!!)
        ).enqueue(object : Callback<BackendResponse<ObjectModelUserProfile>?> {
            // Success and failure both continue, so a failed acceptance post does not block login.
            override fun onResponse(call: Call<BackendResponse<ObjectModelUserProfile>?>, response: Response<BackendResponse<ObjectModelUserProfile>?>) {
                proceedWithStart(code, data)
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelUserProfile>?>, t: Throwable) {
                proceedWithStart(code, data)
            }
        })
    }

    private fun proceedWithStart(code: String, data: ObjectModelToken?) {
        config.termsAccepts = true
        config.privacyAccepts = true
        // expires_at is multiplied by 1000, so 3600 becomes 3600000; a missing value yields 0.
        config.tokenExpiration = (data?.expires_at ?: 0L) * 1000L

        // The code is saved before the initial calls, so the remembered code persists even if
        // those calls fail.
        savePassword(code)

        InitialServerCall.initialCalls(object : InitialServerCallListener {
            override fun onError(message: String) {
                LogUtil.log("LOGIN Error", message + "\n\n")
                hideDialogProgress()

                AlertDialogHolder.show(activity, DIALOG_ERROR_GENERAL, null)
            }

            override fun onSuccess() {
                // The listener is told about the login before the progress dialog is hidden.
                mActionListener?.onUserLogin()

                hideDialogProgress()
            }
        })
    }

    // utils

    protected open fun savePassword(code: String) {
        // Clears the remembered code and company unless the box is ticked or
        // companyCode.ignorePasswordField is set. Otherwise it stores this code with the current
        // company code, which setStateUser compares on the next visit.
        if (!requireView().findViewById<MainCheckboxHolder>(R.id.passwordCheckbox).isChecked && !companyCode.ignorePasswordField) {
            config.password = null
            config.companyLogin = null
        } else {
            config.password = code
            config.companyLogin = companyCode.code
        }
    }

    private fun TextView.setSpan(
        fullText: String,
        clickableText: String,
        clickable: () -> Unit
    ) {
        // The font is loaded from assets on every call and captured by the span.
        val font = Typeface.createFromAsset(applicationContext.assets, GlobalParameters.FONT_PATH_H2)
        val spannable = SpannableString(fullText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                clickable()

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = GlobalParameters.COLOR_WHITE
                ds.typeface = font
                ds.isUnderlineText = false
            }
        }

        // clickableText must occur within fullText: indexOf returns -1 otherwise, and setSpan
        // rejects a negative start.
        val startPosition = fullText.indexOf(clickableText)
        spannable.setSpan(
            clickableSpan, startPosition,
            startPosition + clickableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The clickable phrase is drawn at 1.2 times the view's text size, so 15sp becomes 18sp.
        spannable.setSpan(
            RelativeSizeSpan(1.2f), startPosition,
            startPosition + clickableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        text = spannable
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight hides the press background.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.highlightColor = Color.TRANSPARENT
    }

    // LISTENERS
    fun setActionListener(actionListener: OnLoginScreenActionListener) {
        mActionListener = actionListener
    }
    fun setLoginCode(code: String?) {
        // Takes effect only if called before onViewCreated runs, because the pending code is read
        // only there.
        pendingLoginCode = code
    }

    override fun onBackPressed(source: Int): Boolean {
        // Back in the user stage returns to the company stage: it clears confirmed, reapplies the
        // state and consumes the event. companyCode.code is kept, so the field is refilled with
        // it.
        if (companyCode.valid()) {
            companyCode.confirmed = false
            applyState()
            return true
        }
        return super.onBackPressed(source)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
