package com.zenderio.mia.UI.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Models.SessionExpiredEvent
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Fragments.GlobalFragment
import com.zenderio.mia.UI.Fragments.ProgressDialogFragment
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.sessionManager
import com.zenderio.toolkit.kotlin.ShowHideProgressListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseActivity
import com.zenderio.toolkit.kotlin.animation.ToolkitAnimationUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 *
 * Base activity of the app's screens
 *
 */
open class GlobalActivity : BaseActivity(), ShowHideProgressListener {
    private var mLoadingDialog: ProgressDialogFragment? = null
    var mLoadingProgress: ContentLoadingProgress? = null
    var mBottomLoadingProgress: View? = null

    //region getters and setters

    /**
     *
     * Function to get the fragmentmanager
     *
     * @return mFragmentManager
     *
     */
    val mFragmentManager: FragmentManager
        get() = supportFragmentManager

    //endregion

    //region base class methods

    /**
     *
     * Base class method to handle activity life cycle oncreate, called on screen is instantiated
     *
     * see ComponentActivity::onCreate
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A single dialog instance is reused for every show and hide call in this activity.
        mLoadingDialog = ProgressDialogFragment()

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     *
     * Base class method to handle activity life cycle onstart, called when activity becomes visible
     *
     * see AppCompatActivity::onStart()
     *
     */
    override fun onStart() {
        super.onStart()
        // The hashCode string is the key for this activity; onStop must pass the same key to
        // balance the start.
        sessionManager.activityStart(this, hashCode().toString())
        // Registered only while started, so session expired events reach only visible activities;
        // onStop unregisters in reverse order.
        EventBus.getDefault().register(this)
    }

    /**
     *
     * Base class method to handle activity life cycle onstop, called when activity is stopped
     *
     * see AppCompatActivity::onStop
     *
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        sessionManager.activityStop(hashCode().toString())
        super.onStop()
    }

    //endregion

    //region callbacks

    /**
     *
     * Function to get the event sent by EventBus for a session expiration, and kill the current app session
     *
     * @param pEvent the event from the event bus
     *
     */
    @Subscribe
    fun onSessionExpiredEventReceived(pEvent: SessionExpiredEvent){
        // The shared lock makes sure only the first receiving activity handles the expiry; later
        // ones return at once. Nothing here resets it.
        if(AppClass.mSessionExpiredLock == false) {
            AppClass.mSessionExpiredLock = true
        } else {
            return
        }

        LogUtil.log(localClassName, "Session expired event received, handling")
        val mIntentBack = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task with every old activity
        // removed.
        mIntentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        mIntentBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mIntentBack.putExtra("sessionExpiredAlert", true)

        // The session is killed before the activities close and MainActivity restarts with the
        // alert flag.
        sessionManager.killSession()
        // Called on both sides of finishAffinity to turn off the transition animation while the
        // stack is torn down.
        overridePendingTransition(0, 0)
        finishAffinity()
        overridePendingTransition(0, 0)
        startActivity(mIntentBack)
    }

    /**
     *
     * Override the menu button click, to handle the HOME call
     *
     * @param item the clicked menu item
     *
     * @return true if home button was selected, else the base class return value
     *
     * see AppCompatActivity::onOptionsItemSelected
     *
     */
    override fun onOptionsItemSelectedAfterDelegates(item: MenuItem, code: Int): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home pops one fragment if the back stack has any, and only finishes the activity
                // when it is empty.
                if (mFragmentManager.backStackEntryCount > 0) {
                    mFragmentManager.popBackStack()
                } else {
                    finish()
                }
                true
            }

            else -> super.onOptionsItemSelectedAfterDelegates(item, code)
        }
    }

    /**
     *
     * Simple function to wrap a fragment into activity
     *
     * @param fragment The GlobalFragment to attach
     * @param addToBackStack: Boolean to say if the fragment in total should be added to the backstack
     *
     * see BaseClasses.BaseActivity::addFragment
     *
     */
    protected fun addFragment(fragment: GlobalFragment, addToBackStack: Boolean) {
        addFragment(fragment, addToBackStack, ToolkitAnimationUtils.FADE)
    }

    //endregion

    //region overridden methods

    /**
     *
     * Overridden activity function, wraps the base context with ViewPump
     *
     * see AppCompatActivity::attachBaseContext
     *
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    //endregion

    fun hideProgress() {
        mLoadingProgress?.hide()
    }

    override fun showDialogProgress(pMessage: String?) {
        // Showing is skipped while the dialog is already added, so repeated calls do not add it
        // twice.
        if(mLoadingDialog != null && !mLoadingDialog!!.isAdded) {
            try {
                mLoadingDialog!!.setMessage(pMessage)
                // show can throw after the state is saved; the exception is caught and printed so
                // the screen does not crash.
                mLoadingDialog!!.show(mFragmentManager, "loadingDialog")
            } catch(layoutException: Exception) {
                layoutException.printStackTrace()
            }
        }
    }

    override fun hideDialogProgress() {
        if(mLoadingDialog != null &&
                !(mLoadingDialog!!.isDetached || mLoadingDialog!!.isRemoving)) {

            try {
                mLoadingDialog!!.dismiss()
            } catch(layoutException: Exception) {
                layoutException.printStackTrace()
            }
        }
    }
}
