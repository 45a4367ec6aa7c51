package com.zenderio.mia.Utils;

/**
 * Single callback that fires when the user asks to retry.
 */
public interface Listeners$OnTryAgainClickListener {

    /**
     * Callback for try again clicked
     */

    void tryAgainClicked();
}
