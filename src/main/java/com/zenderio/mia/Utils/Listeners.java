package com.zenderio.mia.Utils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import com.zenderio.mia.Data.Enums;
import com.zenderio.mia.Models.ObjectModelArticleHtml;
import com.zenderio.mia.Models.ObjectModelArticleListItem;
import com.zenderio.mia.Models.ObjectModelCategory;
import com.zenderio.mia.Models.ObjectModelComment;
import com.zenderio.mia.Models.ObjectModelImageContainer;
import com.zenderio.mia.Models.ObjectModelMedia;
import com.zenderio.mia.Models.ObjectModelSearch;
import com.zenderio.mia.Models.ObjectModelSubmitArticle;
import com.zenderio.mia.Models.ObjectModelSurvey;
import com.zenderio.mia.Models.ObjectModelUserProfile;
import com.zenderio.mia.UI.Elements.ArticleContentHolder;
import com.zenderio.mia.UI.Elements.CommentViewHolder;
import com.zenderio.mia.UI.Elements.CommentsInputHolder;
import com.zenderio.mia.UI.Fragments.WebViewData;
import com.zenderio.toolkit.kotlin.GlobalListItemListener;

import java.util.List;

/**
 * The app's listener interfaces, nested so callers write Listeners.X.
 */
public class Listeners {

/**
 * Listeners / Interfaces
 */

public interface IActivityPage {

    /**
     * Check items
     *
     * @param dmArticleId - id of datamanageer item
     * @return - object model article list item
     */

    ObjectModelArticleListItem checkItem(String dmArticleId);

    /**
     * Get position
     *
     * @return - position
     */

    int currentPage();
}

/**
 * Callback for an initial server call that reports either success or an error message.
 */
public interface InitialServerCallListener {

    /**
     * Callbacks indicating the call was completed successfully
     */

    void onSuccess();

    /**
     * Callback indicating the call failed
     */

    void onError(String errorMessage);
}

/**
 * Receives the dialog button the user pressed, as an enum value.
 */
public interface OnAlertDialogClickListener {

    /**
     * Click event caused by the dialog
     *
     * @param alertDialogButton - the button that was clicked on the dialog
     */

    void onClick(Enums.AlertDialogButton alertDialogButton);
}

/**
 * Single callback that fires once an animation has finished.
 */
public interface OnAnimationEndListener {

    /**
     * Callback when animation has ended
     */

    void onAnimationEnd();
}

/**
 * Callback used by the Article pager fragment to communicate with its host
 */

public interface OnArticlePagerFragmentListener extends GlobalListItemListener<ArticleContentHolder> {

    /**
     * Callback to open and initialize the website link article.
     *
     * @param articleModel - model containing info used to open the website article.
     */

    void onDeeplinkItemClicked(ObjectModelArticleHtml articleModel);

    /**
     * Callback to open the media item.
     *
     * @param mediaModel - post viewer item model.
     */

    void onMediaItemClicked(ObjectModelMedia mediaModel);

    /**
     * Callback when the fragment resumes.
     *
     * @param toolbar - toolbar of the resumed fragment.
     */

    void onFragmentResume(Toolbar toolbar);

    /**
     * Callback to get comment input object.
     * @return CommentsInputHolder
     */

    CommentsInputHolder getCommentInput();

    /**
     * Callback to open the enlarge image fragment.
     *
     * @param clickedImage - model containing passed info for rendering part of the view on the enlarge image fragment.
     */

    void onEnlargeImageClicked(List<ObjectModelImageContainer> clickedImage, int clickedPosition);

    /**
     * Callback to open the profile of the comment's user.
     */

    void onCommentUserClicked(ObjectModelUserProfile commentUser);

    /***
     * Get support fragment manager.
     * @return Fragment manager.
     */

    FragmentManager getSupportFragmentManager();
}

/**
 * Receives which article social button was clicked, as an enum.
 */
public interface OnArticleSocialClickListener {

    /**
     * Click event caused by the social buttons
     */

    void onArticleSocialClick(Enums.ArticleSocialButtons articleSocialButtons);
}

/**
 * Receives the position of the calendar tab that was selected.
 */
public interface OnCalendarTabSelectedListener {

    /**
     * Click event caused by the tabs
     */

    void onCalendarTabSelected(int position);
}

/**
 * Callback for grid item clicks
 */

public interface OnDMGridItemClickListener {

    /**
     * Click event caused by the images in grid adapter.
     *
     * @param position - position of selected image in list.
     * @param items    - list of items.
     */

    void onDmGridItemClick(int position, List<ObjectModelArticleListItem> items);
}

/**
 * Callback for list item clicks
 */

public interface OnDMListItemClickListener {

    /**
     * Click event caused by the RecyclerView in ListViewAdapter.
     *
     * @param position - position of selected item in list.
     * @param items    - list of items.
     */

    void onDMListItemClick(int position, List<ObjectModelArticleListItem> items);
}

/**
 * Callback to edit comment routine
 */

public interface OnEditCommentListener extends GlobalListItemListener<CommentViewHolder> {

    /**
     * Callback when a comment was deleted
     *
     * @param model - holder of the deleted comment.
     */

    void onCommentDeleted(CommentViewHolder model);

    /**
     * Callback when a comment was added
     */

    void onCommentAdded(ObjectModelComment comment);

    /**
     * Gets the comment input
     *
     * @returns the commentsInputHolder.
     */

    CommentsInputHolder commentInput();
}

/**
 * Receives both the pressed dialog button and the text entered in the edit dialog.
 */
public interface OnEditDialogClickListener {

    /**
     * Click even caused by the dialog
     *
     * @param alertDialogButton - the button that was clicked on the dialog
     * @param text              - the text that was written on the dialog
     */

    void onEditDialogClick(Enums.AlertDialogButton alertDialogButton, String text);
}

/**
 * Actions raised from the login screen: terms, privacy policy, login and password reset.
 */
public interface OnLoginScreenActionListener {

    /**
     * Callback for when terms and conditions is clicked
     */

    void openTermsAndConditions();

    /**
     * Callback for when privacy policy is clicked
     */

    void openPrivacyPolicy();

    /**
     * Callback for when user clicks on login button
     */

    void onUserLogin();

    /**
     * Callback for when request for new password button is clicked
     */

    void onForgotPasswordClicked();
}

/**
 * Listeners / Fragments
 */

public interface OnMenuItemClickListener {

    /**
     * Click event caused by the sidebar buttons click
     */

    void onMenuItemClick(ObjectModelCategory category);
}

/**
 * Callback for selected item on search screen
 */

public interface OnSearchItemClickedListener {

    /**
     * Click event caused by the search item
     */

    void onSearchItemClick(ObjectModelSearch objectModelSearch);
}

/**
 * Callback to submit the post
 */

public interface OnSubmitArticleClickedListener {

    /**
     * Click event caused by the button
     */

    void onSubmitButtonClicked(ObjectModelSubmitArticle objectModelSubmitArticle);
}

/**
 * Callback for the end of a survey
 */

public interface OnSurveyEndClickListener {

    /**
     * Click event caused by the survey item
     */

    void onSurveyEndClick();
}

/**
 * Callback for the start of a survey
 */

public interface OnSurveyStartClickListener {

    /**
     * Click event caused by the survey selected item
     */

    void onSurveyStartClick(ObjectModelSurvey objectModelSurvey);
}

/**
 * Secondary toolbar / sidebar actions for interaction between components
 * and their callbacks.
 */

public interface OnToolbarItemClickListener {

    /**
     * Click event caused by the hamburger item click
     */

    void onHamburgerClick(boolean visible);

    /**
     * Click event caused by the search item click
     */

    void onSearchClicked();

    /**
     * Click event caused by the DM logo click
     */

    void onDmLogoClicked();
}

/**
 * Single callback that fires when the user asks to retry.
 */
public interface OnTryAgainClickListener {

    /**
     * Callback for try again clicked
     */

    void tryAgainClicked();
}

/**
 * Callback for user action buttons.
 */

public interface OnUserActionItemClickListener {

    /**
     * Click event caused by the selected item
     */

    void onUserActionItemClick(Enums.ActionMenuItemType actionMenuItemType);
}

/**
 * Callback for the user profile menu
 */

public interface OnUserProfileMenuClickListener {

    /**
     * Click event caused by the user profile menu buttons click
     */

    void onUserProfileMenuClick(Enums.ProfileMenuItemType profileMenuItemType);
}

/**
 * Callback for opening the terms of use and privacy policy screens
 */

public interface OnWebViewOpenListener {

    /**
     * Callback for when terms of use or privacy policy is clicked
     *
     * @param webViewData - data of the page to open
     */

    void openTermsFragment(WebViewData webViewData);
}
}
