package com.zenderio.mia.Utils;

import com.zenderio.mia.Data.Enums$ArticleSocialButtons;

/**
 * Receives which article social button was clicked, as an enum.
 */
public interface Listeners$OnArticleSocialClickListener {

    /**
     * Click event caused by the social buttons
     */

    void onArticleSocialClick(Enums$ArticleSocialButtons articleSocialButtons);
}
