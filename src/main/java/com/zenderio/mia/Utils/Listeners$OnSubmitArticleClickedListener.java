package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelSubmitArticle;

/**
 * Callback to submit the post
 */

public interface Listeners$OnSubmitArticleClickedListener {

    /**
     * Click event caused by the button
     */

    void onSubmitButtonClicked(ObjectModelSubmitArticle objectModelSubmitArticle);
}
