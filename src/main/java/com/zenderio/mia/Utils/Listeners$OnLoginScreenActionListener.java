package com.zenderio.mia.Utils;

/**
 * Actions raised from the login screen: terms, privacy policy, login and password reset.
 */
public interface Listeners$OnLoginScreenActionListener {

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
