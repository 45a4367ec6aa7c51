package com.zenderio.mia.UI.Activity

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.os.Bundle
import androidx.core.app.NavUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zenderio.mia.Data.Enums.ProfileMenuItemType
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.R
import com.zenderio.mia.UI.Fragments.ProfileOverviewFragment
import com.zenderio.mia.UI.Fragments.WebViewData
import com.zenderio.toolkit.kotlin.LifecycleCallbacks

/**
 *
 * Activity showing the profile overview of the user profile passed in the intent
 *
 */
class ArticleIntentActivity : GlobalMainActivity(){

    //region overridden functions

    /**
     *
     * Overrides the activity life cycle oncreate, called when activity is instantiated
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarShow(true, true, true)
        mToolbar.setSearchVisible(false)
        mToolbar.setHamburgerVisible(false)

        val profileOverviewFragment: ProfileOverviewFragment

        // A missing or wrongly typed "userID" extra falls back to an empty ObjectModelUserProfile,
        // so the fragment always gets a non-null profile.
        val userProfile = intent?.getSerializableExtra("userID") as? ObjectModelUserProfile ?: ObjectModelUserProfile()

        val bChat = findViewById<FloatingActionButton>(R.id.bChat)

        // The chat button is hidden here; findViewById may return null if the layout has no bChat,
        // hence the safe call.
        bChat?.hide()

        profileOverviewFragment = ProfileOverviewFragment()
        // blocked is taken from the profile's publicProfile flag, not from a separate block
        // status.
        profileOverviewFragment.setBlocked(userProfile.publicProfile)
        profileOverviewFragment.userToDisplay = userProfile
        // When the fragment reports a sync, this activity closes instead of navigating inside
        // itself.
        profileOverviewFragment.mSyncCallback = {
            finish()
        }

        // Not added to the back stack, so popping the stack cannot leave the activity with an
        // empty frame.
        addFragment(profileOverviewFragment, false)
    }

    //endregion

    //region private functions

    /**
     *
     * Helper function to navigate up to the parent activity
     *
     */
    private fun clearFullStack() {
        // Returns null when no parent activity is declared; in that case nothing happens and the
        // activity stays open.
        val upIntent: Intent? = NavUtils.getParentActivityIntent(this)
        upIntent?.putExtra("navigate", true)
        // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance and removes everything
        // above it, rather than creating a new parent.
        upIntent?.flags = FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        if (upIntent != null) {
            NavUtils.navigateUpTo(this, upIntent)
        }
    }

    //endregion

    //region overriden methods

    /**
     *
     * Overriden method to pop back stack when dmlogo clicked
     *
     * see GlobalMainActivity::onDmLogoClicked
     *
     */
    override fun onDmLogoClicked() {
        val fragment = mFragmentManager.findFragmentById(R.id.fragment_container)

        when(fragment) {
            is ProfileOverviewFragment -> {

                // The sync callback is replaced before back is pressed, so the fragment's sync
                // leads up to the parent instead of just finishing this activity.
                fragment.mSyncCallback = {
                    clearFullStack()
                }

                fragment.onBackPressed()

            }
            else -> clearFullStack()
        }
    }

    override fun onDMListItemClick(position: Int, item: List<ObjectModelArticleListItem>) {
        //Do nothing
    }

    override fun openTermsFragment(data: WebViewData?) {
        //Do nothing
    }

    override fun onDmGridItemClick(position: Int, item: List<ObjectModelArticleListItem>) {
        //Do nothing
    }

    override fun onUserProfileMenuClick(menuItem: ProfileMenuItemType) {
        //Do nothing
    }

    //endregion

    //region overriden companion object

    /**
     *
     * Overriden companion object to hold constants for ArticleIntentActivity
     *
     */
    companion object {
        private const val EXTRA_MENU_ACTION = "menuAction"
        private const val EXTRA_MENU_ITEM = "menuItem"
    }
}
