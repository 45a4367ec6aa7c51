package com.zenderio.mia.Utils;

/**
 * Receives the position of the calendar tab that was selected.
 */
public interface Listeners$OnCalendarTabSelectedListener {

    /**
     * Click event caused by the tabs
     */

    void onCalendarTabSelected(int position);
}
