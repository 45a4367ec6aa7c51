package com.zenderio.mia.Utils;

import com.zenderio.mia.Data.Enums$AlertDialogButton;

/**
 * Receives the dialog button the user pressed, as an enum value.
 */
public interface Listeners$OnAlertDialogClickListener {

    /**
     * Click event caused by the dialog
     *
     * @param alertDialogButton - the button that was clicked on the dialog
     */

    void onClick(Enums$AlertDialogButton alertDialogButton);
}
