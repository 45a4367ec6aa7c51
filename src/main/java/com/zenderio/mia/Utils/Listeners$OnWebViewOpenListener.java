package com.zenderio.mia.Utils;

import com.zenderio.mia.UI.Fragments.WebViewData;

/**
 * Callback for opening the terms of use and privacy policy screens
 */

public interface Listeners$OnWebViewOpenListener {

    /**
     * Callback for when terms of use or privacy policy is clicked
     *
     * @param webViewData - data of the page to open
     */

    void openTermsFragment(WebViewData webViewData);
}
