package com.zenderio.toolkit.kotlin.Utils.permissions

import android.app.Activity

/**
 * A screen that can ask for permissions through the activity it gives.
 */
interface PermissionDelegate {

    /**
     * Nullable: callers must handle a screen that has no activity.
     */
    fun getActivity(): Activity?
}
