package com.zenderio.mia.Utils;

/**
 * Callback for an initial server call that reports either success or an error message.
 */
public interface Listeners$InitialServerCallListener {

    /**
     * Callbacks indicating the call was completed successfully
     */

    void onSuccess();

    /**
     * Callback indicating the call failed
     */

    void onError(String errorMessage);
}
