/*
 * Hosts the app's fragment-based screens in one container and routes module types, menu picks,
 * notifications and search hits to the matching fragment or to ArticleActivity. Navigation goes
 * through moduleHandler into getOrRunModule, which usually clears the back stack before adding the
 * new fragment. Every back stack change calls currentFragmentToolbarStatus, and setToolbarStatus
 * then sets the toolbar buttons, the back arrow, the chat button and the menu for the fragment on
 * top. The mPopExtraFragment flag is set there and read by onUserActionItemClick, so the toolbar
 * state must match the current fragment before a user-action item is handled.
 */
package com.zenderio.mia.UI.Activity

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.fragment.app.FragmentManager
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ArticleCountChange
import com.zenderio.mia.Models.ModuleDataPass
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelCategory
import com.zenderio.mia.Models.ObjectModelNotification
import com.zenderio.mia.Models.ObjectModelSearch
import com.zenderio.mia.Models.ObjectModelSubmitArticle
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.MainToolbar
import com.zenderio.mia.UI.Elements.PhonebookListItem
import com.zenderio.mia.UI.Fragments.ArticleListFragment
import com.zenderio.mia.UI.Fragments.BaseLoginFragment
import com.zenderio.mia.UI.Fragments.BaseQuestionnaireFragment
import com.zenderio.mia.UI.Fragments.BaseSplashFragment
import com.zenderio.mia.UI.Fragments.BaseUserProfileFragment
import com.zenderio.mia.UI.Fragments.CalendarListFragment
import com.zenderio.mia.UI.Fragments.GlobalFragment
import com.zenderio.mia.UI.Fragments.LocationInfoFragment
import com.zenderio.mia.UI.Fragments.MainMenuFragment
import com.zenderio.mia.UI.Fragments.MealMenuPagerFragment
import com.zenderio.mia.UI.Fragments.PhonebookDetailFragment
import com.zenderio.mia.UI.Fragments.PhonebookListFragment
import com.zenderio.mia.UI.Fragments.ProfileOverviewFragment
import com.zenderio.mia.UI.Fragments.PushCategoriesFragment
import com.zenderio.mia.UI.Fragments.SearchFragment
import com.zenderio.mia.UI.Fragments.SubmitArticleFragment
import com.zenderio.mia.UI.Fragments.SurveyFinishedFragment
import com.zenderio.mia.UI.Fragments.SurveyOverviewFragment
import com.zenderio.mia.UI.Fragments.offers.CardPagerFragment
import com.zenderio.mia.UI.Fragments.offers.ContestPagerFragment
import com.zenderio.mia.UI.Fragments.offers.VoucherPagerFragment
import com.zenderio.mia.Utils.AnimationSet
import com.zenderio.mia.Utils.ChatUtils
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.Utils.extensions.backgroundTintColor
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.animation.ToolkitAnimationUtils.Companion.RIGHT_TO_LEFT
import kotlinx.android.synthetic.main.activity_empty.*
import org.greenrobot.eventbus.EventBus

abstract class GlobalMainActivity : GlobalActivity(), FragmentManager.OnBackStackChangedListener,
    Listeners.OnToolbarItemClickListener,
    Listeners.OnUserActionItemClickListener,
    Listeners.OnMenuItemClickListener,
    Listeners.OnUserProfileMenuClickListener,
    Listeners.OnDMListItemClickListener,
    Listeners.OnDMGridItemClickListener,
    Listeners.OnWebViewOpenListener,
    Listeners.OnSearchItemClickedListener,
    Listeners.OnSubmitArticleClickedListener {

    lateinit var mToolbar: MainToolbar
    private var mNavigationDepth: Int = 0
    /**
     * True only while a BaseUserProfileFragment or SubmitArticleFragment is on top, as set by
     * setToolbarStatus; onUserActionItemClick then pops one more entry so that screen is removed
     * along with the menu.
     */
    private var mPopExtraFragment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        // Opens the chat with no extra argument; initChatButton decides whether the button is
        // shown at all.
        bChat?.setOnClickListener {
            ChatUtils.tryOpenChat(this, null)
        }
        initChatButton()
        mToolbar = findViewById(R.id.toolbar)
        mToolbar.setOnToolbarItemClickListener(this)
        setSupportActionBar(mToolbar)
        mLoadingProgress = findViewById(R.id.loadingProgress)
        mBottomLoadingProgress = findViewById(R.id.loadingBottom)
        supportActionBar?.hide()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        mNavigationDepth = 0
        mPopExtraFragment = false
        mFragmentManager.addOnBackStackChangedListener(this)
        mainMenu?.viewToSync = fragment_container
        // While the menu is shown, the toolbar is set from the menu object itself. Once it hides,
        // the toolbar is set again from the fragment in the container.
        mainMenu?.mOnVisibilityChanged = { isVisible ->
            if (isVisible)
                setToolbarStatus(mainMenu)
            else
                currentFragmentToolbarStatus()

        }

    }

    override fun onDmLogoClicked() {
        // With an empty back stack the toolbar is always refreshed; with entries it is refreshed
        // only if the menu is open, which hides the menu.
        if (mFragmentManager.backStackEntryCount != 0) {
            if (mainMenu?.isOpen == true) {
                currentFragmentToolbarStatus()
            }
        } else
            currentFragmentToolbarStatus()

        (mFragmentManager.findFragmentById(R.id.fragment_container) as? ProfileOverviewFragment)
            ?.also {
                // A profile overview gets to run its own back handling first, and the whole back
                // stack is cleared only when it calls this callback. Any other fragment causes the
                // stack to be cleared at once, since a null name with POP_BACK_STACK_INCLUSIVE
                // pops every entry.
                it.mSyncCallback = {
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                it.onBackPressed()
            }
            ?: mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onSearchClicked() {
        var fragment = SearchFragment()
        fragment.setSearchItemClickedListener(this)
        addFragment(fragment, true, AnimationSet.TOP_TO_BOTTOM)

    }

    /**
     * isMain opens the main menu and wires this activity as its listener. Otherwise only the
     * toolbar is reset for the current fragment.
     */
    override fun onHamburgerClick(isMain: Boolean) {
        if (isMain) {
            mainMenu?.apply {
                setOnUserActionItemClickListener(this@GlobalMainActivity)
                setOnMenuItemClickListener(this@GlobalMainActivity)
                show()
            }
        } else
            currentFragmentToolbarStatus()
    }

    override fun onUserActionItemClick(actionItemType: Enums.ActionMenuItemType) {
        //remove the right hidden menu
        mFragmentManager.popBackStack()
        if (mPopExtraFragment)
            mFragmentManager.popBackStack()
        // The menu action is mapped to a module type, and a null result falls through
        // moduleHandler to onDmLogoClicked.
        moduleHandler(Enums.ModuleFeaturesType.fromUserActionMenu(actionItemType))
    }

    override fun onMenuItemClick(mainMenuItem: ObjectModelCategory) {
        //remove the right hidden menu
        mFragmentManager.popBackStack()

        // An article-list category clears the whole stack and shows its list as the new root,
        // without a back arrow. Other categories go through the module routing.
        if (mainMenuItem.isArticleList()) {
            mFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            ) //remove de content menu in case it is active
            mToolbar.setLayoutOnMenuVisible(false, true)
            addFragment(
                ArticleListFragment.newInstance(
                    mainMenuItem,
                    this
                ), true, AnimationSet.BOTTOM_TO_TOP
            )
            backArrowShow(false)
        } else
            moduleHandler(mainMenuItem.moduleType)
    }

    fun moduleHandler(
        type: Enums.ModuleFeaturesType?,
        id: String? = null,
        dataPass: ModuleDataPass? = null
    ) {
        // A null type acts like tapping the logo, so the screen returns to the bottom of the back
        // stack.
        type?.also {
            getOrRunModule(type, id, dataPass)
        } ?: onDmLogoClicked()
    }

    fun moduleHandler(index: Int, dataList: List<ObjectModelArticleListItem>) {
        // An out-of-range index is ignored silently.
        if (index < 0 || index >= dataList.size)
            return

        //validate list position
        var validateIndex = index
        var validateList = dataList
        var dataPass: ModuleDataPass? = null
        //if comming from notifications
        if (dataList[index] is ObjectModelNotification) {
            dataPass = ModuleDataPass(
                (dataList[index] as? ObjectModelNotification)?.notificationID,
                Enums.LaunchedFromType.NOTIFICATION
            )
            validateIndex = 0
            validateList = listOf(dataList[index])
        }

        if (validateList.get(validateIndex).categoryType == Enums.ModuleFeaturesType.ARTICLES_CONTENT) {
            startActivity(ArticleActivity.getIntent(this, validateIndex, validateList, dataPass))
            if (dataPass?.launchedFrom == Enums.LaunchedFromType.NOTIFICATION)
                // The count is lowered here only for content articles. Any other type lowers it
                // inside getOrRunModule, so each branch lowers it once.
                updateNotifications(dataList[index].ID)
        } else
            moduleHandler(
                validateList.get(validateIndex).categoryType,
                validateList.get(validateIndex).ID,
                dataPass
            )
    }

    private fun getOrRunModule(
        type: Enums.ModuleFeaturesType,
        id: String?,
        dataPass: ModuleDataPass?
    ): GlobalFragment? {
        // Returns the fragment that was added, or null when an activity was started, the survey
        // overview was added, or the type matched no branch.
        var fragment: GlobalFragment? = null

        //if notification
        if (dataPass?.launchedFrom == Enums.LaunchedFromType.NOTIFICATION) {
            updateNotifications(id)
        }

        // The order of the checks matters. An article-list type whose id fails valid() gets a
        // plain category list, while ARTICLES_MENU with a valid id gets a list for that id.
        if (type.isArticleList() && !id.valid()) {
            fragment = ArticleListFragment.newInstance(
                ObjectModelCategory(type),
                this
            )

        } else if (type == Enums.ModuleFeaturesType.ARTICLES_MENU && id.valid()) {
            fragment = ArticleListFragment.newInstance(
                ObjectModelCategory(type, id),
                this
            )
        } else if (type == Enums.ModuleFeaturesType.EVENTS) {
            fragment = CalendarListFragment()
            fragment.mDMGridItemClickListener = this
        } else if (type == Enums.ModuleFeaturesType.SUBMIT_ARTICLE) {
            fragment = SubmitArticleFragment()
            fragment.setOnSubmitArticleClickedListener(this)
        } else if (type == Enums.ModuleFeaturesType.PROFILE) {
            fragment = ConfigurationManager.getUserProfileFragment()
            fragment.mMenuClickListener = this
        }
        else if (type == Enums.ModuleFeaturesType.VOUCHER) {
            fragment =
                VoucherPagerFragment.newInstance(id, this)
                    .setDataPass(dataPass)

        } else if (type == Enums.ModuleFeaturesType.CONTEST) {
            fragment =
                ContestPagerFragment.newInstance(id, this)
                    .setDataPass(dataPass)

        } else if (type == Enums.ModuleFeaturesType.ARTICLES_CONTENT && id.valid()) {
            // Content articles open in their own activity, so fragment stays null and nothing is
            // added here.
            startActivity(
                ArticleActivity.getIntent(
                    this,
                    0,
                    listOf(ObjectModelArticleListItem(id)),
                    dataPass
                )
            )
        }
        //run questionnaire
        else if (type.isQuestionnaire() && id.valid()) {
            // The survey overview is stacked on top without clearing the back stack, and it
            // returns early so the shared add step below is skipped.
            fragment = SurveyOverviewFragment.newInstance(id!!, type)
            fragment.setDataPass(dataPass)
            fragment.setSurveyStartClickListener { survey ->
                var questionnaireFragment = BaseQuestionnaireFragment.newInstance(type)
                questionnaireFragment.setData(survey)
                questionnaireFragment.mEndClickListener = Listeners.OnSurveyEndClickListener {
                    //Remove from list and send event
                    try {
                        // Removes the finished survey from every cached article list. Items with a
                        // null ID are kept, and any exception is caught and ignored.
                        AppClass.articleCollection.entries.forEach {
                            it.value.removeAll {
                                it.ID?.let { itemId ->
                                    itemId == survey?.ID
                                } ?: false
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // The two pops remove the questionnaire and then the survey overview, before
                    // the finished screen is added.
                    mFragmentManager.popBackStack()
                    mFragmentManager.popBackStack()
                    addFragment(SurveyFinishedFragment.newInstance(type), true)
                    // Posts false for the finished survey so listeners can lower their counts.
                    EventBus.getDefault().post(
                        ArticleCountChange(
                            type,
                            ObjectModelArticleListItem(survey?.ID),
                            false
                        )
                    )
                }
                addFragment(
                    questionnaireFragment, true,
                    RIGHT_TO_LEFT
                )
            }
            addFragment(fragment, true, RIGHT_TO_LEFT)
            return null
        } else if (type == Enums.ModuleFeaturesType.MEAL_MENU) {
            fragment = MealMenuPagerFragment.newInstance()
        } else if (type == Enums.ModuleFeaturesType.PUSH_CATEGORIES) {
            fragment = PushCategoriesFragment()
        }else if (type == Enums.ModuleFeaturesType.PHONEBOOK) {
            fragment = PhonebookListFragment.newInstance()
            fragment.clickListener = object : GlobalListItemListener<PhonebookListItem> {
                override fun onListItemClick(phonebookListItem: PhonebookListItem?) {
                    // A tap on a null item, or on an item with no data, is ignored.
                    phonebookListItem?.mData?.also {
                        addFragment(PhonebookDetailFragment.newInstance(it), true, RIGHT_TO_LEFT)
                    }
                }
            }
        }
        fragment?.also {
            // The back stack is cleared before adding, so the new module becomes the root.
            // Vouchers and contests opened from a notification are the exception, and they stack
            // on top so back returns to where the user was.
            if (fragment !is SurveyOverviewFragment && !(type == Enums.ModuleFeaturesType.VOUCHER && dataPass?.launchedFrom == Enums.LaunchedFromType.NOTIFICATION) && !(type == Enums.ModuleFeaturesType.CONTEST && dataPass?.launchedFrom == Enums.LaunchedFromType.NOTIFICATION))
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addFragment(fragment, true, AnimationSet.BOTTOM_TO_TOP)
        }
        return fragment
    }

    private fun setToolbarStatus(fragment: Any) {
        // The chat button and unread badge stay hidden for these fragments. For every other
        // fragment, initChatButton checks again against the fragment in the container.
        if (fragment is MainMenuFragment ||
            fragment is BaseSplashFragment ||
            fragment is LocationInfoFragment ||
            fragment is ProfileOverviewFragment ||
            fragment is BaseLoginFragment
        ) {
            bChat?.hide()
            tvUnreadCount?.visibility = (GONE)
        } else {
            initChatButton()
        }

        // Profile and submit screens keep the hamburger and hide the layout used when the menu is
        // visible; they also set the extra-pop flag.
        if (fragment is BaseUserProfileFragment || fragment is SubmitArticleFragment) {
            mPopExtraFragment = true
            mToolbar.setHamburgerVisible(true)
            mToolbar.setLayoutOnMenuVisible(false, false)
            backArrowShow(false)
            mainMenu?.hide(false)

        } else if (fragment is ArticleListFragment || fragment is CardPagerFragment<*> ||
            fragment is CalendarListFragment || fragment is PhonebookListFragment ||
            fragment is MealMenuPagerFragment
        ) {
            mToolbar.setHamburgerVisible(true)
            mToolbar.setLayoutOnMenuVisible(false, true)
            backArrowShow(false)
            mPopExtraFragment = false
            mainMenu?.hide(false)
        } else {
            // Any type not listed above is treated as a detail screen, with a back arrow, no
            // hamburger and no search. The main menu instead gets the hamburger and the
            // menu-visible layout.
            if (fragment is MainMenuFragment) {
                mToolbar.setHamburgerVisible(true)
                mToolbar.setLayoutOnMenuVisible(true, false)
                backArrowShow(false)
            } else {
                mPopExtraFragment = false
                mToolbar.setSearchVisible(false)
                mToolbar.setHamburgerVisible(false)
                backArrowShow(true)
                mainMenu?.hide(false)
            }
        }
        supportActionBar?.also {
            // The action bar is hidden only for the login and splash fragments.
            if (fragment is BaseLoginFragment || fragment is BaseSplashFragment)
                supportActionBar?.hide()
            else
                supportActionBar?.show()
        }
    }

    protected fun initChatButton() {
        (mFragmentManager.findFragmentById(R.id.fragment_container)).apply {
            // The check uses the fragment in the container, not the one passed to
            // setToolbarStatus, so it can differ while the menu is shown.
            if (this is BaseSplashFragment ||
                this is LocationInfoFragment ||
                this is ProfileOverviewFragment ||
                this is BaseLoginFragment
            ) {
                bChat?.hide()
                tvUnreadCount?.visibility = GONE
                return
            }
        }

        if (ChatUtils.isChatFeatureAvailable()) {
            bChat?.show()
            // The button is tinted with the default color each time it is shown.
            bChat?.backgroundTintColor(GlobalParameters.COLOR_MIA_DEFAULT)
        } else
            bChat?.hide()



        // The unread badge is asked for only when the chat and the user are ready. It is shown
        // only for a count above zero, such as 3, and hidden for 0.
        if (ChatUtils.isChatAndUserReady()) {
            ChatUtils.initChatIfAvailable()
            ChatUtils.unreadMessageCount {
                tvUnreadCount?.visibility = if (it > 0) VISIBLE else GONE
                tvUnreadCount?.text = it.toString()
            }
        } else
            tvUnreadCount?.visibility = View.GONE
    }

    private fun updateNotifications(id: String?) {
        // A null id changes nothing. Otherwise the stored count drops by one, for example from 5
        // to 4, and is set to 0 if the count itself was null; when settingsData is null nothing is
        // stored.
        id?.also {
            //update setting notifications
            AppClass.settingsData?.notificationCount =
                AppClass.settingsData?.notificationCount?.minus(1) ?: 0
            EventBus.getDefault().post(
                ArticleCountChange(
                    Enums.ModuleFeaturesType.NOTIFICATIONS,
                    ObjectModelArticleListItem(id),
                    false
                )
            )
        }
    }

    /**
     * Manages toolbar Status
     * i.e. display/hide actionbar and back button
     */
    protected fun actionBarShow(show: Boolean, logo: Boolean, back: Boolean) {
        // Before setSupportActionBar runs in onCreate, this does nothing, not even a change to the
        // back arrow.
        if (supportActionBar != null) {
            if (show) {
                supportActionBar?.show()
            } else {
                supportActionBar?.hide()
            }
            backArrowShow(back)
        }
    }

    /**
     * Manages back arrow visibility
     */
    protected fun backArrowShow(show: Boolean) {
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(show)
        }
    }

    override fun onBackStackChanged() {
        // Any push or pop reapplies the toolbar state for the fragment now on top.
        currentFragmentToolbarStatus()
    }

    private fun currentFragmentToolbarStatus() {
        (mFragmentManager.findFragmentById(R.id.fragment_container)).also {
            if (it != null) {
                setToolbarStatus(it)
            }
        }
    }

    override fun onBackPressed() {
        mainMenu?.apply {
            // With the menu open, back does not pop anything. It only reapplies the toolbar state,
            // which hides the menu unless a MainMenuFragment is in the container. With the menu
            // closed, missing, or of unknown state, the default back handling runs.
            isOpen?.also { isOpen ->
                if (isOpen) {
                    currentFragmentToolbarStatus()
                } else
                    super.onBackPressed()
            } ?: super.onBackPressed()
        } ?: super.onBackPressed()

    }

    override fun onSearchItemClick(search: ObjectModelSearch?) {
        // A null result is ignored; otherwise the result opens as a one-item article list with no
        // data pass.
        search?.also {
            startActivity(
                ArticleActivity.getIntent(
                    this,
                    0,
                    listOf(ObjectModelArticleListItem(search))
                )
            )
        }
    }

    override fun onSubmitButtonClicked(data: ObjectModelSubmitArticle) {}
}
