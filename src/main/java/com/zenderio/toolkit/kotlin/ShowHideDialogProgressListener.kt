/*
 * Shows a progress dialog with an optional message, then hides it.
 */
package com.zenderio.toolkit.kotlin

interface ShowHideDialogProgressListener {

    fun showDialogProgress(message: String? = null)

    fun hideDialogProgress()

}
