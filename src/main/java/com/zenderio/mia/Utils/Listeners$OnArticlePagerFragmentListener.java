package com.zenderio.mia.Utils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zenderio.mia.Models.ObjectModelArticleHtml;
import com.zenderio.mia.Models.ObjectModelImageContainer;
import com.zenderio.mia.Models.ObjectModelMedia;
import com.zenderio.mia.Models.ObjectModelUserProfile;
import com.zenderio.mia.UI.Elements.ArticleContentHolder;
import com.zenderio.mia.UI.Elements.CommentsInputHolder;
import com.zenderio.toolkit.kotlin.GlobalListItemListener;

import java.util.List;

/**
 * Callback used by the Article pager fragment to communicate with its host
 */

public interface Listeners$OnArticlePagerFragmentListener extends GlobalListItemListener<ArticleContentHolder> {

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
