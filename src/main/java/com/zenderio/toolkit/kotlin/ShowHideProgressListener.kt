/*
 * Same contract as ShowHideDialogProgressListener under another name, adding no members.
 */
package com.zenderio.toolkit.kotlin

interface ShowHideProgressListener : ShowHideDialogProgressListener
