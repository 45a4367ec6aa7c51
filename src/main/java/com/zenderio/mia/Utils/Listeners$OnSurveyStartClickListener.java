package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelSurvey;

/**
 * Callback for the start of a survey
 */

public interface Listeners$OnSurveyStartClickListener {

    /**
     * Click event caused by the survey selected item
     */

    void onSurveyStartClick(ObjectModelSurvey objectModelSurvey);
}
