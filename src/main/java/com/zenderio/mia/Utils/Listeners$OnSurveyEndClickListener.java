package com.zenderio.mia.Utils;

/**
 * Callback for the end of a survey
 */

public interface Listeners$OnSurveyEndClickListener {

    /**
     * Click event caused by the survey item
     */

    void onSurveyEndClick();
}
