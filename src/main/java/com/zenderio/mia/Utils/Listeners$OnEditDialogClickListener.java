package com.zenderio.mia.Utils;

import com.zenderio.mia.Data.Enums$AlertDialogButton;

/**
 * Receives both the pressed dialog button and the text entered in the edit dialog.
 */
public interface Listeners$OnEditDialogClickListener {

    /**
     * Click even caused by the dialog
     *
     * @param alertDialogButton - the button that was clicked on the dialog
     * @param text              - the text that was written on the dialog
     */

    void onEditDialogClick(Enums$AlertDialogButton alertDialogButton, String text);
}
