package com.zenderio.mia.UI.Activity

import android.os.Bundle
import com.zenderio.mia.R

/**
 *
 * class to handle the phonebook screen
 *
 */
class PhonebookActivity : GlobalActivity() {

    //region overriden functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the layout is set; the screen gets no extra setup beyond the base activity.
        setContentView(R.layout.activity_phonebook)

    }

    //endregion
}
