/*
 * Chooses the first screen in onCreate: the splash, or the login straight away after a session
 * expiry. The splash's listener then leads to the main screen on success or to the login on
 * failure. mMainShown records which of the two is up, so intents that arrive earlier are only
 * stored, and handleIntent opens them once showMain has run. showMain clears the back stack, makes
 * the home article list the root, then puts the location prompt, the privacy dialog and the icon
 * dialog on top. Logout, profile reset and profile deletion all go through signOut, which ends the
 * session on the device whatever the server answers.
 */
package com.zenderio.mia.UI.Activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Application.AppIconChangeService
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.Enums.ProfileMenuItemType
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ModuleDataPass
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelCategory
import com.zenderio.mia.Models.ObjectModelPushNotification
import com.zenderio.mia.Models.ObjectModelTerms
import com.zenderio.mia.Net.MyFirebaseMessagingService
import com.zenderio.mia.Net.Network
import com.zenderio.mia.Net.OneSignalHandler
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.IconChangeAlertDialog
import com.zenderio.mia.UI.Elements.PrivacyPolicyAlertDialog
import com.zenderio.mia.UI.Fragments.ArticleListFragment
import com.zenderio.mia.UI.Fragments.EmptyWebViewFragment
import com.zenderio.mia.UI.Fragments.LocationInfoFragment
import com.zenderio.mia.UI.Fragments.ProfileOverviewFragment
import com.zenderio.mia.UI.Fragments.PushCategoriesFragment
import com.zenderio.mia.UI.Fragments.WebViewData
import com.zenderio.mia.UI.Fragments.WebViewDataType
import com.zenderio.mia.Utils.ChatUtils
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.sessionManager
import com.zenderio.toolkit.kotlin.GlobalNetworkListener
import com.zenderio.toolkit.kotlin.animation.ToolkitAnimationUtils.Companion.RIGHT_TO_LEFT
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: shows the splash, then the login or the main screen, and handles what the other
 * screens hand to it (list and grid clicks, terms, the profile menu, links, pushes).
 */
class MainActivity : GlobalMainActivity(), Listeners.OnLoginScreenActionListener {

    /**
     * True from showMain until showLogin runs again (loggedOut also ends in showLogin);
     * onNewIntent reads it to decide between opening an intent now and keeping it for later.
     */
    private var mMainShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Running, it sets the company's launcher icon when the task is removed.
        startService(Intent(this, AppIconChangeService::class.java))

        // An expired session skips the splash and its data load; the login is shown with the
        // expiry alert on top.
        if (intent.getBooleanExtra("sessionExpiredAlert", false)) {
            // GlobalActivity locks expiry handling until it is handled here.
            AppClass.mSessionExpiredLock = false
            config.logout()
            showLogin()
            AlertDialogHolder.show(this, getString(R.string.alert_title_default), getString(R.string.alert_session_expired_message))
        } else
            showSplash()
    }

    /**
     * Before the main screen exists the intent is only kept. showMain later passes the activity's
     * intent to handleIntent, so a push or link tapped during the splash or login opens after
     * login.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (mMainShown) handleIntent(intent)
        else setIntent(intent)
    }

    private fun showSplash() {
        val splash = ConfigurationManager.getSplashFragment()
        // The outcome alone picks the next screen; the data and the error passed in are not used.
        splash.onDataLoaded(object : GlobalNetworkListener<Any, Any> {
            override fun onSuccess(data: Any?) = showMain()
            override fun onFailure(error: Any?) = showLogin()
        })
        addFragment(splash, false)
    }

    private fun showLogin() {
        mMainShown = false
        val login = ConfigurationManager.getLoginFragment()
        login.setActionListener(this)
        addFragment(login, false)
        // The transaction runs now so that onBackStackChanged, called next, already sees the login
        // as the current fragment.
        mFragmentManager.executePendingTransactions()
        onBackStackChanged() // the toolbar of the login: no chat
    }

    private fun showMain() {
        mMainShown = true
        // The company name and logo are copied only when settings with a company are loaded;
        // otherwise config keeps its earlier values.
        AppClass.settingsData?.company?.also {
            config.companyName = it.name
            config.companyLogo = it.logo?.imageUri
        }
        // Subscribers get the current settings object, which can be null.
        EventBus.getDefault().post(AppClass.settingsData)
        // The home list is the root that the menu, the modules and the logo pop back to.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        addFragment(ArticleListFragment.newInstance(ObjectModelCategory(Enums.ModuleFeaturesType.ARTICLES_HOME), this), false)
        mFragmentManager.executePendingTransactions()
        onBackStackChanged() // the toolbar of the new root
        // The flag is set before the fragment opens, so the prompt appears at most once, and only
        // when the settings list locations; once a location is set the listener pops the prompt.
        if (!config.askedForLocation && AppClass.settingsData?.locations?.isNotEmpty() == true) {
            config.askedForLocation = true
            val fragment = LocationInfoFragment()
            fragment.setLocationSetListener { mFragmentManager.popBackStack() }
            addFragment(fragment, true, RIGHT_TO_LEFT)
        }
        // Comparing with false means a missing profile or a missing flag shows no dialog.
        if (AppClass.userProfile?.privacyPolicyAccepted == false)
            showPrivacyPolicyDialog()
        showIconChangeDialog()
        handleIntent(intent)
    }

    private fun showPrivacyPolicyDialog() {
        // The variable is declared first so the click lambda can dismiss the dialog it belongs to.
        var dialog: PrivacyPolicyAlertDialog? = null
        dialog = PrivacyPolicyAlertDialog(this) { button ->
            dialog?.dismiss()
            // Any other button than the positive one signs the user out.
            if (button == Enums.AlertDialogButton.BUTTON_POSITIVE)
                PrivacyPolicyActivity.start(this, WebViewData(config.privacyPolicyText, WebViewDataType.CONTENT))
            else
                signOut(Network.API.logout())
        }
        dialog.show()
    }

    /**
     * Offers a restart once the company's launcher icon differs from the one the app shows.
     */
    private fun showIconChangeDialog() {
        // The company's launcher is compared with the first launcher alias the package manager
        // reports as enabled; with none enabled, DEFAULT counts as shown. E.g. a company mapping
        // to its own alias while only DEFAULT is enabled gets the dialog.
        val company = Enums.CompanyLauncherData.fromId(config.companyId)
        val enabled = Enums.CompanyLauncherData.values().firstOrNull {
            packageManager.getComponentEnabledSetting(android.content.ComponentName(this, it.launcherClassName)) ==
                    android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } ?: Enums.CompanyLauncherData.DEFAULT
        if (company == enabled) return
        IconChangeAlertDialog(this, company.iconRes) {
            stopService(Intent(this, AppIconChangeService::class.java))
            finishAffinity()
        }.show()
    }

    /**
     * Opens what a link, a content push or a chat push points to.
     */
    private fun handleIntent(intent: Intent?) {
        // One intent can carry a link, a push and a chat channel; each present one is opened in
        // that order.
        intent ?: return
        if (intent.getBooleanExtra("deeplink", false))
            // A missing or mistyped type reaches moduleHandler as null through the safe cast.
            moduleHandler(intent.getSerializableExtra("deeplink_type") as? Enums.ModuleFeaturesType, intent.getStringExtra("deeplink_id"))
        (intent.getSerializableExtra("pushNotification") as? ObjectModelPushNotification)?.also {
            // The push's notification id and the NOTIFICATION origin go along with the module's
            // type and id.
            moduleHandler(it.moduleType, it.ID, ModuleDataPass(it.notificationID, Enums.LaunchedFromType.NOTIFICATION))
        }
        intent.getStringExtra("sendbird_channel")?.also { ChatUtils.tryOpenChat(this, it) }
        // The extras are dropped so a later showMain, e.g. after a new login, does not open the
        // same link or push again.
        setIntent(Intent())
    }

    /**
     * List and grid clicks go to the same moduleHandler overload, with the clicked position and
     * the whole list.
     */
    override fun onDMListItemClick(position: Int, items: List<ObjectModelArticleListItem>) {
        moduleHandler(position, items)
    }

    override fun onDmGridItemClick(position: Int, items: List<ObjectModelArticleListItem>) {
        moduleHandler(position, items)
    }

    override fun openTermsFragment(data: WebViewData?) {
        val fragment = EmptyWebViewFragment()
        fragment.setDataToLoad(data)
        addFragment(fragment, true, RIGHT_TO_LEFT)
    }

    override fun onUserProfileMenuClick(menuItem: ProfileMenuItemType) {
        when (menuItem) {
            ProfileMenuItemType.MENU_SETTINGS -> {
                val fragment = ProfileOverviewFragment()
                // Once the profile is synced, the overview removes itself from the stack.
                fragment.mSyncCallback = { mFragmentManager.popBackStack() }
                addFragment(fragment, true, RIGHT_TO_LEFT)
            }
            ProfileMenuItemType.MENU_TERMS -> openTermsAndConditions()
            ProfileMenuItemType.MENU_PRIVACY ->
                PrivacyPolicyActivity.start(this, WebViewData(config.privacyPolicyText, WebViewDataType.CONTENT))
            ProfileMenuItemType.MENU_CATEGORIES -> addFragment(PushCategoriesFragment(), true, RIGHT_TO_LEFT)
            // the profile page has asked for confirmation already
            ProfileMenuItemType.MENU_LOGOUT -> signOut(Network.API.logout())
            ProfileMenuItemType.MENU_DELETE_PROFILE -> signOut(Network.API.putResetProfile())
            ProfileMenuItemType.MENU_DELETE_PROFILE_VIA -> signOut(Network.API.deleteProfile())
            else -> moduleHandler(Enums.ModuleFeaturesType.fromProfileMenu(menuItem))
        }
    }

    /**
     * Sends the sign-out (or profile reset) and, whatever the answer, ends the session on the
     * device and shows the login.
     */
    private fun <T> signOut(call: Call<T>) {
        // The progress stays up until loggedOut hides it.
        showDialogProgress()
        call.enqueue(object : Callback<T> {
            // Any HTTP status counts as an answer, so an error response logs out on the device
            // just like success.
            override fun onResponse(call: Call<T>, response: Response<T>) = loggedOut()
            override fun onFailure(call: Call<T>, t: Throwable) = loggedOut()
        })
    }

    /**
     * Stops the chat and both push channels and kills the session before clearing config and the
     * cached profile, settings and article lists, so the next login starts from nothing.
     */
    private fun loggedOut() {
        hideDialogProgress()
        ChatUtils.disconnect()
        MyFirebaseMessagingService.disablePushes()
        OneSignalHandler.disable()
        sessionManager.killSession()
        config.logout()
        AppClass.userProfile = null
        AppClass.settingsData = null
        AppClass.articleCollection.clear()
        // The whole stack is popped so Back cannot return to screens of the ended session.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showLogin()
    }

    override fun openTermsAndConditions() {
        Network.API.getTermsAndConditions().enqueue(object : Callback<BackendResponse<ObjectModelTerms>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelTerms>>, response: Response<BackendResponse<ObjectModelTerms>>) {
                // An error status still opens the page, with null terms, since body() is null for
                // such a response.
                openTermsFragment(WebViewData(response.body()?.data?.terms, WebViewDataType.CONTENT))
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelTerms>>, t: Throwable) {
                AlertDialogHolder.show(this@MainActivity, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL)
            }
        })
    }

    override fun openPrivacyPolicy() {
        openTermsFragment(WebViewData(config.privacyPolicyText, WebViewDataType.CONTENT))
    }

    /**
     * A successful login leads to the same main-screen setup as a successful splash.
     */
    override fun onUserLogin() {
        showMain()
    }

    override fun onForgotPasswordClicked() {
        // Login codes are handed out by the company; there is nothing to reset here.
        AlertDialogHolder.show(this, Enums.AlertDialogCode.DIALOG_FORGOT_LOGIN_CODE)
    }
}
